/*
 * Binds a list of plain strings into rows that show a single text view. The constructor also
 * parses six hex colour strings into the colors field. bindHolder sets only the row text.
 */
package com.evdetra.browser.home.searchResult.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchBuzzAdapter extends BaseRecyclerAdapter {
    /**
     * Filled by the constructor with six entries, in the order they are added there.
     */
    ArrayList<Integer> colors = new ArrayList<>();

    public SearchBuzzAdapter(Context context, List<String> itemList) {
        super(context, itemList, R.layout.search_res_fragment_search_buzz_item);
        // Color.parseColor turns each "#RRGGBB" string into an opaque ARGB int. A malformed string
        // would throw IllegalArgumentException here, while the adapter is being constructed.
        colors.add(Color.parseColor("#70DBC4"));
        colors.add(Color.parseColor("#FFB15B"));
        colors.add(Color.parseColor("#FF979A"));
        colors.add(Color.parseColor("#8DD256"));
        colors.add(Color.parseColor("#83CEFF"));
        colors.add(Color.parseColor("#A88DE5"));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SearchBuzzHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SearchBuzzHolder createHolder(ViewGroup parent, int viewType) {
        return new SearchBuzzHolder(getContext(), inflateItemView(parent));
    }

    public void bindHolder(SearchBuzzHolder holder, int position) {
        // The String cast relies on the constructor's List<String> parameter.
        String name = (String) getItem(position);
        holder.nameView.setText(name);
    }

    class SearchBuzzHolder extends ItemViewHolder {
        private TextView nameView;

        SearchBuzzHolder(Context context, View itemView) {
            super(context, itemView);
            nameView = itemView.findViewById(R.id.textName);
        }
    }
}
