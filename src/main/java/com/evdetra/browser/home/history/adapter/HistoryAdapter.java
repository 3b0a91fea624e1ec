/*
 * Binds stored history entries to rows showing a name, a shortened URL and a favicon. The
 * constructor reads the default search engine URL once, and each bound row uses it to shorten the
 * shown URL.
 */
package com.evdetra.browser.home.history.adapter;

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
import com.evdetra.browser.model.SearchEngine;
import com.evdetra.browser.sugar_model.History;

import java.util.List;

public class HistoryAdapter extends BaseRecyclerAdapter {
  /**
   * Read once at construction, so a later change of default engine does not reach an existing
   * adapter.
   */
  private String baseUrl;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Holders come from createItemViewHolder, so the cast holds.
    bindItem((HistoryViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  public HistoryAdapter(Context context, List<History> items) {
    super(context, items, R.layout.history_item);
    baseUrl = SearchEngine.getDefault();
  }

  public HistoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    return new HistoryViewHolder(getContext(), inflateItemView(parent));
  }

  public void bindItem(HistoryViewHolder holder, int position) {
    History item = (History) getItem(position);

    holder.nameText.setText(item.getName());
    String url = item.getUrl();

    if (baseUrl != null) {
      // String.replace swaps every occurrence, so a URL built from baseUrl plus a query shows as
      // SEARCH_PREFIX followed by that query; with a null baseUrl the raw URL is shown.
      url = url.replace(baseUrl, AppConstants.SEARCH_PREFIX);
    }
    holder.urlText.setText(url);
    // The favicon lookup uses the original URL, not the shortened text.
    BrowserApp.getIconLoader().loadFavicon(holder.icon, item.getUrl());
  }

  class HistoryViewHolder extends BaseRecyclerAdapter.ItemViewHolder {
    private ImageView icon;
    private TextView nameText;
    private TextView urlText;

    HistoryViewHolder(Context context, View view) {
      super(context, view);
      icon = (ImageView) view.findViewById(R.id.imageView);
      nameText = (TextView) view.findViewById(R.id.textName);
      urlText = (TextView) view.findViewById(R.id.textUrl);
    }
  }
}
