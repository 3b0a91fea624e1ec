/*
 * Shows HotSite items as rows with a name, an icon loaded from the item's icon url, and a divider.
 * Creation and binding go through the typed createHolder and bindHolder, and the holder caches its
 * three views once per inflated row. Divider visibility depends only on the position, so it is set
 * again on every bind.
 */
package com.evdetra.browser.home.searchResult.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.model.HotSite;

import java.util.List;

public class HotItemAdapter extends BaseRecyclerAdapter {
    public HotItemAdapter(Context context, List<HotSite> itemList) {
        super(context, itemList, R.layout.search_res_fragment_hot_item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HotItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HotItemHolder createHolder(ViewGroup parent, int viewType) {
        return new HotItemHolder(getContext(), inflateItemView(parent));
    }

    public void bindHolder(HotItemHolder holder, int position) {
        HotSite item = (HotSite) getItem(position);
        holder.nameView.setText(item.getName());
        // Uses the item's icon url through loadImage, where the host-site rows use loadFavicon
        // with the page url.
        BrowserApp.getImageLoader().loadImage(holder.icon, item.getIconUrl());
        // Every third item hides its divider
        if (position % 3 == 2) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    class HotItemHolder extends ItemViewHolder {
        private ImageView icon;
        private TextView nameView;
        private View divider;

        HotItemHolder(Context context, View itemView) {
            super(context, itemView);
            icon = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.textName);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
