/*
 * Runs the full-screen search overlay: typing, suggestions, local matches and the tabbed
 * Recommend, Hot Site and History pages. show makes it visible, chooses the button label from the
 * engine type, and builds the tab pager the first time. Each text change swaps the tabs for a
 * dynamic area holding suggestion chips fetched from the engine and up to ten local matches. Every
 * way of choosing something ends in either the URL listener (a direct address) or the search
 * listener (a term run through buildSearchUrl), and then in hide, which returns to the home view
 * after 250 ms.
 */
package com.evdetra.browser.home.searchResult;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import com.evdetra.browser.AppConstants;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.adapter.TextAdapter;
import com.evdetra.browser.core.KSearchBar;
import com.evdetra.browser.core.base.KRelateLayout;
import com.evdetra.browser.core.base.TButton;
import com.evdetra.browser.core.base.TSearchLinearLayout;
import com.evdetra.browser.core.callback.MessageSink;
import com.evdetra.browser.core.callback.TitleSetter;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.custom.adapter.TabPagerAdapter;
import com.evdetra.browser.custom.view.CustomTabLayout.TabLayoutWithArrow;
import com.evdetra.browser.home.HomeActivity;
import com.evdetra.browser.home.searchResult.adapter.HostSiteAdapter;
import com.evdetra.browser.model.HotSite;
import com.evdetra.browser.model.SearchEngine;
import com.evdetra.browser.network2.HttpHelper;
import com.evdetra.browser.sugar_model.History;
import com.evdetra.browser.util.AnimationHelper;
import com.evdetra.browser.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchResLayout extends KRelateLayout implements View.OnClickListener {
    /**
     * Night mode and incognito are stored separately; applyMode uses the dark theme when either
     * one is true.
     */
    boolean nightMode = false;
    boolean incognito = false;
    protected View rootView;
    protected KSearchBar searchBar;
    protected TButton cancelButton;
    private TabLayoutWithArrow indicatorTabs;
    protected LinearLayout tabLayout;
    protected LinearLayout tabContainer;
    protected RecyclerView suggestList;
    protected LinearLayout dynamicLayout;
    private TextAdapter suggestAdapter;

    protected RecyclerView resultList;
    private HostSiteAdapter resultAdapter;

    protected TSearchLinearLayout addressLayout;
    protected SearchFilterLayout filterLayout;

    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private TitleSetter onSearchListener;
    private MessageSink onURLListener;

    /**
     * This is false for engine type 0, so onClear leaves the button reading "Go" instead of
     * switching it back to "Cancel". Other engines read "Cancel" while the bar is empty.
     */
    private boolean showCancel = true;

    /**
     * All child views are found and wired here, so every view field is set before show, hide or
     * applyMode can run.
     */
    public SearchResLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    /**
     * Any exception from applyMode is caught and printed here; setIncognitoMode calls applyMode
     * without this guard.
     */
    @Override
    public void applyTheme(boolean nightMode) {
        super.applyTheme(nightMode);
        try {
            this.nightMode = nightMode;
            applyMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIncognitoMode(boolean incognito) {
        this.incognito = incognito;
        applyMode();
    }

    private void inflateLayout(Context context) {
        // Inflating with this layout as the parent attaches the views to it and returns this
        // layout, so rootView and this search the same tree.
        rootView = inflate(context, R.layout.search_res_layout, this);
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        cancelButton = rootView.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);

        indicatorTabs = findViewById(R.id.indicator);
        pager = rootView.findViewById(R.id.pager);
        searchBar = rootView.findViewById(R.id.searchBar);
        tabLayout = rootView.findViewById(R.id.layoutTab);

        searchBar.setAnimSize(DensityUtils.dpToPx(60));
        searchBar.setOnTextChangedListener(searchListener);

        tabContainer = rootView.findViewById(R.id.layoutTabContainer);
        suggestList = rootView.findViewById(R.id.recyclerView);
        dynamicLayout = rootView.findViewById(R.id.layoutDynamic);
        // The suggestion area starts hidden, and the tab pager shows until text is typed.
        dynamicLayout.setVisibility(View.GONE);

        setupChipsLayout();
        // Starts empty; onQueryChanged fills it with suggestions.
        suggestAdapter = new TextAdapter(getContext(), new ArrayList<>(), R.layout.search_res_dynamic_item1);
        suggestAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String key = (String) suggestAdapter.getItem(position);

                // hide only schedules the GONE state for 250 ms later, so the listener below still
                // runs while this layout is visible.
                hide();
                if (onSearchListener != null) {
                    // Row 0 is the "Search \"...\"" label that onQueryChanged puts first, so it
                    // searches the bar's text rather than the label: typing cats shows Search
                    // "cats" and searches "cats".
                    if (position == 0) {
                        onSearchListener.showTitle(buildSearchUrl(searchBar.getText()));
                    } else {
                        onSearchListener.showTitle(buildSearchUrl(key));
                    }
                }
            }
        });
        suggestList.setAdapter(suggestAdapter);

        // list of history entries and hot sites matching the typed text
        resultList = setupRecycler(R.id.recyclerView1, createDivider(0));
        resultAdapter = new HostSiteAdapter(getContext(), new ArrayList<HotSite>());
        resultAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                HotSite item = (HotSite) resultAdapter.getItem(position);

                hide();
                if (onURLListener != null) {
                    if (item.getUrl().contains("http")) {
                        onURLListener.deliver(item.getUrl());
                    } else {
                        onURLListener.deliver("http://" + item.getUrl());
                    }
                }
            }
        });
        resultList.setAdapter(resultAdapter);

        addressLayout = rootView.findViewById(R.id.layoutContainerAddress);
        filterLayout = rootView.findViewById(R.id.filterLayout);
    }

    private void setupChipsLayout() {
        // Suggestions flow as horizontal chips, at most four in a row, each centred in its slot.
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getContext())
                .setChildGravity(Gravity.TOP)
                .setScrollingEnabled(true)
                .setMaxViewsInRow(4)
                .setGravityResolver(new IChildGravityResolver() {
                    @Override
                    public int getItemGravity(int position) {
                        return Gravity.CENTER;
                    }
                }).setOrientation(ChipsLayoutManager.HORIZONTAL)
                .build();
        suggestList.setLayoutManager(chipsLayoutManager);
    }

    /**
     * url may be empty: for engines other than type 0, the label then reads "Cancel", otherwise
     * "Go".
     */
    public void show(String url) {
        setVisibility(View.VISIBLE);

        searchBar.setActivity(getActivity());
        searchBar.show();
        // Engine type 0 slides the filter panel in and always reads "Go", so even an empty bar can
        // be submitted, and buildSearchUrl then turns it into just the filter's parameters.
        if (getEngine().getType() == 0) {
            AnimationHelper.animateIn(getContext(), filterLayout, AnimationHelper.AnimationDirection.BOTTOM);

            cancelButton.setText("Go");
            showCancel = false;
        } else {
            showCancel = true;
            cancelButton.setText(TextUtils.isEmpty(url) ? "Cancel" : "Go");
            filterLayout.setVisibility(View.GONE);
        }
        searchBar.setText(url);

        // Every show starts on the tab pages, even when url prefills the bar.
        dynamicLayout.setVisibility(View.GONE);
        tabContainer.setVisibility(View.VISIBLE);

        // Built only on the first show, with the activity's fragment manager; later shows reuse
        // the same three tabs. Each newInstance call also points that fragment class's static host
        // at this layout.
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getActivity(), getActivity().getSupportFragmentManager());
            pagerAdapter.addFragment(RecommendFragment.newInstance(this), "Recommend");
            pagerAdapter.addFragment(HotSiteFragment.newInstance(this), "Hot Site");
            pagerAdapter.addFragment(SearchHistoryFragment.newInstance(this), "History");
            pager.setAdapter(pagerAdapter);
            indicatorTabs.setTabTextColors(Color.parseColor("#505050"), Color.parseColor("#000000"));
            indicatorTabs.setSelectedTabIndicatorColor(getContext().getResources().getColor(R.color.divider_dark));
            indicatorTabs.setSelectedTabIndicatorHeight(1);
            indicatorTabs.setupWithViewPager(pager);
        }

        toggleKeyboard(this, true);
    }

    public void hide() {
        // The keyboard and bar are hidden at once, while the home view and the GONE state wait 250
        // ms on the handler. The host activity must be a HomeActivity, or the cast throws when the
        // runnable runs.
        toggleKeyboard(this, false);
        searchBar.hide();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((HomeActivity) getActivity()).showHomeView();
                setVisibility(View.GONE);
            }
        }, 250);
    }

    /**
     * Repeats the engine-dependent setup from show using the bar's current text, after refreshing
     * the engine icon, without changing visibility or the pager.
     */
    public void reset() {
        searchBar.updateEngineIcon();
        if (getEngine().getType() == 0) {
            AnimationHelper.animateIn(getContext(), filterLayout, AnimationHelper.AnimationDirection.BOTTOM);

            cancelButton.setText("Go");
            showCancel = false;
        } else {
            showCancel = true;
            cancelButton.setText(TextUtils.isEmpty(searchBar.getText()) ? "Cancel" : "Go");
            filterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonCancel) {
            // The button text doubles as the mode. Only "Go" submits; "Cancel" only closes. Both
            // paths end in hide.
            if (cancelButton.getText().toString().equals("Go")) {
                if (onSearchListener != null) {
                    String url = searchBar.getText();
                    // A URL_HOLDER placeholder in the text is replaced by the default engine value
                    // when that value is non-null. The result is then sent as a URL if it starts
                    // with the engine's search URL, and as a search term otherwise.
                    String engineUrl = SearchEngine.getDefault();
                    if (engineUrl != null) {
                        url = url.replace(AppConstants.URL_HOLDER, engineUrl);
                    }
                    if (url.startsWith(getEngine().getSearchUrl())) {
                        onURLListener.deliver(url);
                    } else {
                        onSearchListener.showTitle(buildSearchUrl(url));
                    }
                }
            }
            hide();
        }
    }

    public void setOnSearchListener(TitleSetter listener) {
        this.onSearchListener = listener;
    }

    public void setOnURLListener(MessageSink listener) {
        this.onURLListener = listener;
    }

    /**
     * Called by the Hot Site and History tabs. It hides the layout even when no URL listener is
     * set.
     */
    public void loadUrl(String url) {
        if (onURLListener != null) {
            onURLListener.deliver(url);
        }
        hide();
    }

    /**
     * Called by the Recommend tab with a raw word, which buildSearchUrl turns into a query for
     * engine type 0.
     */
    public void search(String key) {
        if (onSearchListener != null) {
            onSearchListener.showTitle(buildSearchUrl(key));
        }
        hide();
    }

    public void applyMode() {
        // Dark when either flag is set, so incognito true with night mode false still gives the
        // dark theme.
        boolean isDarkTheme = nightMode || incognito;
        searchBar.setIncognitoMode(isDarkTheme);
        addressLayout.applyTheme(isDarkTheme);
        cancelButton.applyTheme(isDarkTheme);
    }

    /**
     * Returns buildSearchUrl of whatever is in the bar at the moment.
     */
    private String getParam() {
        String currentKeyword = searchBar.getText();

        String param = buildSearchUrl(currentKeyword);
        return param;
    }

    /**
     * For engine type 0 this returns a query string, not a URL. If the filter gives "t=all", then
     * "cats" becomes "query=cats&t=all" (the keyword URL-encoded), and an empty keyword leaves only
     * "t=all". Other engines get the keyword unchanged.
     */
    private String buildSearchUrl(String keyword) {
        if(getEngine().getType() == 0) {
            // Uri.encode makes spaces %20, so "red cats" gives "query=red%20cats&" and the
            // filter's parameter follows the "&".
            String params = TextUtils.isEmpty(keyword) ? "" : "query="+Uri.encode(keyword) + "&";
            params += filterLayout.getParam();
            return params;
        } else {
            return keyword;
        }
    }

    /**
     * Field initializers run after super(...) but before the constructor body, so this listener
     * already exists when bindViews registers it.
     */
    private KSearchBar.SearchBarListener searchListener = new KSearchBar.SearchBarListener() {
        @Override
        public void onQueryChanged(final String query) {
            // Any text change forces "Go" and swaps the tab pages for the suggestion and match
            // area.
            cancelButton.setText("Go");
            dynamicLayout.setVisibility(View.VISIBLE);
            tabContainer.setVisibility(View.GONE);

            // Each query gets its own list, so a response fills the chips only with entries for
            // the query that sent it.
            final List<String> datas = new ArrayList<>();
            HttpHelper.get(getEngine().getSuggestUrl(query), new HttpHelper.ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        // Element 1 of the response array holds the suggestions: ["cats",["cats
                        // memes","cats videos"]] gives the rows Search "cats", cats memes, cats
                        // videos. A shorter array or bad JSON clears the chips, and a failed
                        // request leaves the old ones in place.
                        if (jsonArray.length() >= 2) {
                            JSONArray suggests = jsonArray.getJSONArray(1);
                            datas.add("Search \"" + query + "\"");
                            for (int i = 0; i < suggests.length(); i++) {
                                datas.add(suggests.getString(i));
                            }
                        }
                        suggestAdapter.setItems(datas);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        suggestAdapter.setItems(new ArrayList<String>());
                    }
                }

                @Override
                public void onFailure(int id) {
                }
            });

            List<HotSite> matchingHotSites = BrowserApp.getAppState().searchHotSites(query);
            List<HotSite> result = new ArrayList<>();
            result.addAll(matchingHotSites);
            List<HotSite> histories = History.search(query);
            // Up to three history matches go to the front, then the hot sites, capped at ten: with
            // 5 history and 9 hot-site matches the list is 3 history entries followed by the first
            // 7 hot sites.
            result.addAll(0, histories.size() > 3 ? histories.subList(0, 3) : histories);

            List<HotSite> output = result.size() > 10 ? result.subList(0, 10) : result;
            resultAdapter.setKeyword(query);
            // Clearing before adding means the match list shows only the latest query's results.
            resultAdapter.clearItems();
            resultAdapter.addItems(output);
        }

        @Override
        public void onSubmit(String url) {
            String engineUrl = SearchEngine.getDefault();
            if (engineUrl != null) {
                url = url.replace(AppConstants.URL_HOLDER, engineUrl);
            }

            if (url.startsWith(getEngine().getSearchUrl())) {
                onURLListener.deliver(url);
            } else {
                onSearchListener.showTitle(buildSearchUrl(url));
            }

            hide();
        }

        @Override
        public void onClear() {
            if(showCancel)
                cancelButton.setText("Cancel");
            // Clearing the text returns from the suggestion area to the tab pages.
            dynamicLayout.setVisibility(View.GONE);
            tabContainer.setVisibility(View.VISIBLE);
        }
    };
}
