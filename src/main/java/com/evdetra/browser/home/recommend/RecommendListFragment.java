/*
 * List tab that shows the records from Recommend.getAll() and, on a tap, passes the tapped record
 * to the activity's static listener and closes the hosting activity. The list is read once, when
 * the view is created, so sites saved on the customize tab only appear after the view is built
 * again.
 */
package com.evdetra.browser.home.recommend;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetra.browser.R;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.custom.fragment.BaseFragment;
import com.evdetra.browser.home.recommend.adapter.RecommendAdapter;
import com.evdetra.browser.sugar_model.Recommend;

public class RecommendListFragment extends BaseFragment
{
    private RecommendActivity activity;


    public static RecommendListFragment newInstance(RecommendActivity activity)
    {
        RecommendListFragment fragment = new RecommendListFragment();
        fragment.activity = activity;
        return fragment;
    }

    protected RecyclerView recyclerView;
    private RecommendAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        createView(inflater, container, R.layout.fragment_simple_list);
        setupList();
        return getRootView();
    }

    private void setupList()
    {
        recyclerView = setupRecyclerView(R.id.recyclerView, createDivider(0));
        adapter = new RecommendAdapter(context, Recommend.getAll());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(int position) {
                // The base adapter's getItem has to be cast back, which holds because this adapter
                // is built only from Recommend records.
                final Recommend model = (Recommend) adapter.getItem(position);
                // The listener runs before finish, so the caller gets the model while this screen
                // is still open. A screen restored without its caller has no listener.
                if (RecommendActivity.pickListener != null) {
                    RecommendActivity.pickListener.onRecommendPicked(model);
                }
                // This finishes the whole RecommendActivity, both tabs included, not just this
                // fragment.
                getActivity().finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
