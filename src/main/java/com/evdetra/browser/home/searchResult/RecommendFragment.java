/*
 * Lists the app state's buzz words in a grid and runs a search for the tapped word. The list is
 * built in onCreateView once the shared layout is inflated. A tap reads the word at that position
 * and passes it to the host layout's search, which turns it into a query with buildSearchUrl,
 * hands that to the search listener if one is set, and then hides the layout.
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
import com.evdetra.browser.home.searchResult.adapter.SearchBuzzAdapter;

import java.util.ArrayList;

public class RecommendFragment extends BaseFragment {
    /**
     * Static and overwritten by each newInstance call, so every instance of this fragment uses the
     * most recently given layout.
     */
    static SearchResLayout host;
    protected RecyclerView recommendList;
    private SearchBuzzAdapter recommendAdapter;

    public static RecommendFragment newInstance(SearchResLayout host) {
        RecommendFragment fragment = new RecommendFragment();
        RecommendFragment.host = host;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView(inflater, container, R.layout.fragment_simple_list);
        initList();

        return getRootView();
    }

    private void initList() {
        recommendList = setupGridRecyclerView(R.id.recyclerView, 2, 4);
        ArrayList<String> data = BrowserApp.getAppState().getBuzzWords();
        recommendAdapter = new SearchBuzzAdapter(getContext(), data);
        recommendAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String item = (String) recommendAdapter.getItem(position);

                host.search(item);
            }
        });
        recommendList.setAdapter(recommendAdapter);
    }
}
