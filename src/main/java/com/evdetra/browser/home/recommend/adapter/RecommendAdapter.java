/*
 * Binds Recommend records to rows of the recommend_item layout: name, URL, a favicon looked up by
 * URL, and a check area shown only when added() is true. The base class holds the items and
 * inflates rows. The two overrides only route to createHolder and bindHolder, and the cast in
 * binding holds because every holder this adapter creates is a RecommendViewHolder.
 */
package com.evdetra.browser.home.recommend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.sugar_model.Recommend;

import java.util.List;

public class RecommendAdapter extends BaseRecyclerAdapter
{
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecommendViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RecommendAdapter(Context context, List<Recommend> items)
    {
        super(context, items, R.layout.recommend_item);
    }

    public RecommendViewHolder createHolder(ViewGroup parent, int type)
    {
        return new RecommendViewHolder(getContext(), inflateItemView(parent));
    }

    public void bindHolder(RecommendViewHolder holder, int position)
    {
        Recommend model = (Recommend)getItem(position);
        holder.nameText.setText(model.getName());
        holder.urlText.setText(model.getUrl());
        // The icon is requested by the site URL on every bind, not taken from the icon path stored
        // with the record.
        BrowserApp.getIconLoader().loadFavicon(holder.iconView, model.getUrl());
        // Both branches set visibility because holders are reused; without the VISIBLE branch, a
        // row reused from a hidden one would keep its check area hidden.
        if(!model.added())
            holder.checkLayout.setVisibility(View.GONE);
        else
            holder.checkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the four child views once per inflated row, so binding only sets values on them.
     */
    class RecommendViewHolder extends BaseRecyclerAdapter.ItemViewHolder
    {
        private ImageView iconView;
        private TextView nameText, urlText;
        private LinearLayout checkLayout;

        RecommendViewHolder(Context context, View itemView)
        {
            super(context, itemView);
            iconView = (ImageView)itemView.findViewById(R.id.imageView);
            nameText = (TextView) itemView.findViewById(R.id.textName);
            urlText = (TextView) itemView.findViewById(R.id.textUrl);
            checkLayout = (LinearLayout) itemView.findViewById(R.id.layoutCheck);
        }
    }
}
