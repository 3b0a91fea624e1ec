/*
 * Shows a list of strings in a RecyclerView, one text row per item. It uses the same row layout as
 * the history list but hides the icon. Creating and binding go through createHolder and
 * bindKeyword.
 */
package com.evdetra.browser.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;

import java.util.List;

public class BuzzAdapter extends BaseRecyclerAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindKeyword((BuzzViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BuzzAdapter(Context context, List<String> dataList) {
        super(context, dataList, R.layout.widget_home_search_buzz_item);
    }

    public BuzzViewHolder createHolder(ViewGroup parent, int viewType) {
        return new BuzzViewHolder(getContext(),inflateItemView(parent));
    }

    public void bindKeyword(BuzzViewHolder buzzViewHolder, int position) {
        // Items must be Strings, since any other type in the list fails this cast.
        String object = (String) getItem(position);
        buzzViewHolder.nameText.setText(object);
    }



    class BuzzViewHolder extends ItemViewHolder{

        private TextView nameText;
        private ImageView icon;

        BuzzViewHolder(Context mContext, View view) {
            super(mContext, view);
            icon = (ImageView) view.findViewById(R.id.imageView);
            nameText = (TextView) view.findViewById(R.id.textName);
            // The icon is hidden once when the holder is built. Because holders are reused, rows
            // never show it.
            icon.setVisibility(View.GONE);
        }


    }
}
