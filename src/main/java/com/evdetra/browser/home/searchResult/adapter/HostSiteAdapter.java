/*
 * Shows a list of HotSite items as rows with a name, a favicon and a url in which the current
 * keyword is highlighted. The RecyclerView calls onCreateViewHolder and onBindViewHolder, and
 * these pass the work to the typed createHolder and bindHolder. Each holder looks up its three
 * child views once, when its row is inflated. setKeyword only changes what later binds will
 * highlight and does not refresh rows that are already bound.
 */
package com.evdetra.browser.home.searchResult.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetra.browser.AppConstants;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.model.HotSite;
import com.evdetra.browser.model.SearchEngine;
import com.evdetra.browser.view.ColorTextView;

import java.util.List;

public class HostSiteAdapter extends BaseRecyclerAdapter {
    private String keyword = "";
    /**
     * Read once, when the adapter is constructed, so a later change to the default engine does not
     * reach an existing adapter.
     */
    String prefix = SearchEngine.getDefault();

    public HostSiteAdapter(Context context, List<HotSite> itemList) {
        super(context, itemList, R.layout.hostsite_item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates HostSiteHolder instances.
        bindHolder((HostSiteHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HostSiteHolder createHolder(ViewGroup parent, int viewType) {
        return new HostSiteHolder(getContext(), inflateItemView(parent));
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void bindHolder(HostSiteHolder holder, int position) {
        // The cast relies on the constructor's List<HotSite> parameter.
        HotSite item = (HotSite) getItem(position);
        holder.nameView.setText(item.getName());

        String url = item.getUrl();
        // Only the displayed text is rewritten. The favicon below is still looked up with the
        // item's unmodified url. When prefix is null the url is shown as stored.
        if (prefix != null) url = url.replace(prefix, AppConstants.SEARCH_PREFIX_REPLACEMENT);

        BrowserApp.getImageLoader().loadFavicon(holder.icon, item.getUrl());
        // Highlight the typed keyword inside the shown url
        holder.urlView.setColoredText(url, keyword, "#f06000");
    }

    class HostSiteHolder extends ItemViewHolder {
        private ImageView icon;
        private TextView nameView;
        private ColorTextView urlView;

        HostSiteHolder(Context context, View itemView) {
            super(context, itemView);
            icon = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.textName);
            urlView = itemView.findViewById(R.id.textUrl);
        }
    }

}
