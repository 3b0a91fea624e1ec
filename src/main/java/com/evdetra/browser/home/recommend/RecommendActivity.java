/*
 * Hosts a two-tab pager, with a list of suggested sites and a form for adding a custom one, and
 * hands the chosen site back to whoever opened it. Callers get the launch intent from
 * createIntent, which also stores their listener in a static field. Both tabs read that field
 * directly and check it for null before calling it.
 */
package com.evdetra.browser.home.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evdetra.browser.R;
import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.custom.adapter.TabPagerAdapter;
import com.evdetra.browser.custom.view.CustomTabLayout.TabLayoutWithArrow;
import com.evdetra.browser.sugar_model.Recommend;

public class RecommendActivity extends BaseActivity2
{
    private TabLayoutWithArrow tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    // Receives the site picked from the list or added on the customize tab.
    public static OnRecommendPickedListener pickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.recommend_activity);
        setActionBarTitle("Recommend");
        setupViews();
    }

    private void setupViews()
    {
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayoutWithArrow) findViewById(R.id.indicator);
        // The order of addFragment calls sets the tab order, so the list is tab 0 and the form is
        // tab 1.
        pagerAdapter = new TabPagerAdapter(context, getSupportFragmentManager());
        pagerAdapter.addFragment(RecommendListFragment.newInstance(this), "Recommend");
        pagerAdapter.addFragment(RecommendAddFragment.newInstance(this), "Customize");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.divider_dark));
        tabLayout.setSelectedTabIndicatorHeight(1);
        // This runs after setAdapter so the tab layout can take its tabs and titles from the
        // pager's adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    public static Intent createIntent(Context context, OnRecommendPickedListener listener)
    {
        Intent intent = new Intent(context, RecommendActivity.class);
        // The listener is stored when the intent is built, not when the activity starts, so a
        // later createIntent call replaces it for any screen already open.
        pickListener = listener;
        return intent;
    }

    public interface OnRecommendPickedListener
    {
        void onRecommendPicked(Recommend model);
    }
}
