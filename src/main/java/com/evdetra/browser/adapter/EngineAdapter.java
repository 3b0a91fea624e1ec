/*
 * Lists search engines with a name and an icon, and marks the selected engine. RecyclerView's
 * create and bind calls forward to createHolder and bindHolder. bindHolder fills a reused
 * EngineHolder and shows the mark when the row's engine has the same name as the engine given to
 * setSelectedEngine. Icons are fetched through the app's shared image loader.
 */
package com.evdetra.browser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.model.SearchEngine;

import java.util.List;

public class EngineAdapter extends BaseRecyclerAdapter {
    private SearchEngine selectedEngine = null;
    private final Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EngineHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public EngineAdapter(Context context, List<SearchEngine> list) {
        super(context, list, R.layout.main_browser_engine_item);
        this.context = context;
    }

    /**
     * Engines are matched by name, not by identity, so a different object with the same name still
     * counts as selected; the mark only changes when rows are bound again.
     */
    public void setSelectedEngine(SearchEngine engine) {
        this.selectedEngine = engine;
    }

    public EngineHolder createHolder(ViewGroup parent, int viewType) {
        return new EngineHolder(getContext(), inflateItemView(parent));
    }

    public void bindHolder(EngineHolder holder, int position) {
        SearchEngine engine = (SearchEngine) getItem(position);
        holder.nameText.setText(engine.getName());
        BrowserApp.getImageLoader().loadImage(holder.iconImage, engine.getIconUrl());

        // TextUtils.equals treats two null names as equal; INVISIBLE rather than GONE keeps the
        // mark's space, so names line up whether or not a row is marked.
        if (selectedEngine != null && TextUtils.equals(selectedEngine.getName(), engine.getName())) {
            holder.markImage.setVisibility(View.VISIBLE);
        } else {
            holder.markImage.setVisibility(View.INVISIBLE);
        }
    }

    class EngineHolder extends ItemViewHolder {
        TextView nameText;
        ImageView markImage;
        ImageView iconImage;

        EngineHolder(Context context, View itemView) {
            super(context, itemView);
            try {
                nameText = (TextView) itemView.findViewById(R.id.textName);
                markImage = (ImageView) itemView.findViewById(R.id.imageMark);
                iconImage = (ImageView) itemView.findViewById(R.id.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
