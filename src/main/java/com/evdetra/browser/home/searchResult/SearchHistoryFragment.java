/*
 * Lists every stored history entry and reopens the tapped one. After the shared list layout is
 * inflated, initList builds a divided list from History.getAll(), so the entries are read when the
 * view is created. A tap reads that History item's URL and passes it to the host layout's loadUrl,
 * which delivers it and hides the search layout.
 */
package com.evdetra.browser.home.searchResult;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.custom.fragment.BaseFragment;
import com.evdetra.browser.home.history.adapter.HistoryAdapter;
import com.evdetra.browser.sugar_model.History;

public class SearchHistoryFragment extends BaseFragment {
    /**
     * Static like the other tab fragments, so newInstance overwrites it for all instances of this
     * class.
     */
    static SearchResLayout host;
    protected RecyclerView historyList;
    private HistoryAdapter historyAdapter;

    public static SearchHistoryFragment newInstance(SearchResLayout host) {
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        SearchHistoryFragment.host = host;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView(inflater, container, R.layout.fragment_simple_list);
        initList();

        return getRootView();
    }

    private void initList() {
        historyList = setupRecyclerView(R.id.recyclerView, createDivider(0));
        historyAdapter = new HistoryAdapter(context, History.getAll());
        historyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                History item = (History) historyAdapter.getItem(position);

                host.loadUrl(item.getUrl());
            }
        });
        historyList.setAdapter(historyAdapter);
    }
}
