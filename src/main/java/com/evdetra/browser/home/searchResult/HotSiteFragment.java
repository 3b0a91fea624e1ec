/*
 * Shows the app state's hot sites in a grid and opens the tapped site. onCreateView inflates the
 * shared simple-list layout and then builds the list. A tap looks up the HotSite at that position
 * and passes its URL to the host layout's loadUrl, which delivers it to the URL listener if one is
 * set and then hides the search layout.
 */
package com.evdetra.browser.home.searchResult;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.custom.fragment.BaseFragment;
import com.evdetra.browser.home.searchResult.adapter.HotItemAdapter;
import com.evdetra.browser.model.HotSite;

public class HotSiteFragment extends BaseFragment {
    /**
     * Static, so every instance of this class shares it: each newInstance call replaces it, and
     * all these fragments send taps to the layout passed in last.
     */
    static SearchResLayout host;
    protected RecyclerView hotSiteList;
    private HotItemAdapter hotSiteAdapter;

    public static HotSiteFragment newInstance(SearchResLayout host) {
        HotSiteFragment fragment = new HotSiteFragment();
        HotSiteFragment.host = host;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView(inflater, container, R.layout.fragment_simple_list);
        initList();

        return getRootView();
    }

    private void initList() {
        hotSiteList = setupGridRecyclerView(R.id.recyclerView, 3, 0);
        hotSiteAdapter = new HotItemAdapter(getContext(), BrowserApp.getAppState().getHotSites());
        hotSiteAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                HotSite item = (HotSite) hotSiteAdapter.getItem(position);

                host.loadUrl(item.getUrl());
            }
        });
        hotSiteList.setAdapter(hotSiteAdapter);
    }
}
