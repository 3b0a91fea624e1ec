/*
 * Shows a list of strings, one per row, in a layout the caller chooses. RecyclerView's create and
 * bind calls forward to createHolder and bindHolder, which sets each row's text from the item at
 * its position.
 */
package com.evdetra.browser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;

import java.util.List;

public class TextAdapter extends BaseRecyclerAdapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TextHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The layout must contain a TextView with id textName, and every list element must be a
     * String, because bindHolder casts it.
     */
    public TextAdapter(Context context, List list, int layoutId) {
        super(context, list, layoutId);
    }

    public TextHolder createHolder(ViewGroup parent, int viewType) {
        return new TextHolder(getContext(), inflateItemView(parent));
    }

    public void bindHolder(TextHolder holder, int position) {
        String item = (String) getItem(position);
        holder.textView.setText(item);
    }

    class TextHolder extends ItemViewHolder {
        private TextView textView;

        TextHolder(Context context, View itemView) {
            super(context, itemView);
            textView = (TextView) itemView.findViewById(R.id.textName);
        }
    }
}
