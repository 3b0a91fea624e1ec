/*
 * Shows History records in a RecyclerView using the same row layout as the string list. Each row
 * shows the record's name and a favicon loaded for its URL.
 */
package com.evdetra.browser.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.sugar_model.History;

import java.util.List;

public class HistoryAdapter extends BaseRecyclerAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHistory((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HistoryAdapter(Context context, List<History> dataList) {
        super(context, dataList, R.layout.widget_home_search_buzz_item);
    }

    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(getContext(),inflateItemView(parent));
    }

    public void bindHistory(HistoryViewHolder holder, int position) {
        // Items must be History objects, since the cast fails for any other type.
        History object = (History) getItem(position);
        holder.nameText.setText(object.getName());
        // The app's image loader fills the icon view from the entry's URL. Unlike in the string
        // list, the icon stays visible.
        BrowserApp.getImageLoader().loadFavicon(holder.icon, object.getUrl());
    }



    class HistoryViewHolder extends ItemViewHolder{

        private TextView nameText;
        private ImageView icon;

        HistoryViewHolder(Context mContext, View view) {
            super(mContext, view);
            icon = (ImageView) view.findViewById(R.id.imageView);
            nameText = (TextView) view.findViewById(R.id.textName);
        }


    }
}
