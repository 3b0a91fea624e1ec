/*
 * Wraps a tappable address text plus a refresh/stop button and a QR button, and reports their
 * clicks to one AddressBarListener. Theme colours come from two flags, darkMode (set by
 * applyTheme) and incognito (set by setIncognitoMode), and either one being true gives the dark
 * palette. setLoading stores whether a page is loading, and onClick reads that flag to decide
 * whether the refresh button means stop or refresh. setText shortens URLs that contain the default
 * search engine string before showing them.
 */
package com.evdetra.browser.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetra.browser.AppConstants;
import com.evdetra.browser.R;
import com.evdetra.browser.core.base.KLinearLayout;
import com.evdetra.browser.model.SearchEngine;

public class KAddressBar extends KLinearLayout implements View.OnClickListener {
    protected TextView searchBar;
    private ImageView refreshButton;
    private ImageView qrButton;
    AddressBarListener listener;
    /**
     * Combined with darkMode in setupTheme, so incognito forces dark colours even when the app
     * theme is light.
     */
    private boolean incognito = false;
    /**
     * Written only by setLoading; it decides which listener callback the refresh button sends.
     */
    boolean loading = false;
    boolean darkMode = false;

    public KAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    @Override
    public void applyTheme(boolean darkMode) {
        try {
            this.darkMode = darkMode;
            setupTheme();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnAddressBarListener(AddressBarListener l) {
        this.listener = l;
    }

    private void inflateView(Context context) {
        View view = inflate(context, R.layout.widget_address_bar, this);
        bindViews(view);
    }

    private void bindViews(View view) {
        try {
            searchBar = (TextView) view.findViewById(R.id.searchBar);
            refreshButton = (ImageView) view.findViewById(R.id.buttonRefresh);
            qrButton = (ImageView) view.findViewById(R.id.buttonQrRead);
            searchBar.setOnClickListener(this);
            refreshButton.setOnClickListener(this);
            qrButton.setOnClickListener(this);
            // Starts with refresh hidden and QR shown; setRefreshVisible always shows exactly one
            // of the two.
            setRefreshVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setIncognitoMode(boolean incognito) {
        this.incognito = incognito;
        setupTheme();
    }


    public void setupTheme() {
        // Skips theming when searchBar was not bound, for example when bindViews threw before
        // reaching it.
        if (searchBar != null) {
            //search bar theme
            boolean dark = darkMode || incognito;
            if (dark) {
                setBackgroundColor(getContext().getResources().getColor(R.color.search_bar_bg_dark));
                searchBar.setHintTextColor(getContext().getResources().getColor(R.color.gray));
                searchBar.setTextColor(getContext().getResources().getColor(R.color.white));
                refreshButton.setColorFilter(getContext().getResources().getColor(R.color.white));
            } else {
                setBackgroundColor(getContext().getResources().getColor(R.color.search_bar_bg_light));
                searchBar.setHintTextColor(getContext().getResources().getColor(R.color.gray_dark));
                searchBar.setTextColor(getContext().getResources().getColor(R.color.black));
                refreshButton.setColorFilter(null);
            }
        }
    }

    public void setText(String text) {
        // Null text, or text that contains "data:text/html", leaves the displayed text unchanged
        // instead of clearing it.
        if (text == null || text.contains("data:text/html")
                || text.contains("data:text/html")) {
        } else {
            String searchEngine = SearchEngine.getDefault();
            if (searchEngine != null) {
                // String.replace swaps every occurrence, not only a leading one, so with default
                // engine string E the text E + "cats" is shown as SEARCH_PREFIX_REPLACEMENT +
                // "cats".
                text = text.replace(searchEngine, AppConstants.SEARCH_PREFIX_REPLACEMENT);
            }
            searchBar.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.searchBar) {
            if (listener != null)
                listener.onSearchClick();
        } else if (v.getId() == R.id.buttonRefresh) {
            // One button serves two actions: while loading is true it sends onStopClick, otherwise
            // onRefreshClick.
            if (listener != null)
                if (loading) {
                    listener.onStopClick();
                } else {
                    listener.onRefreshClick();
                }
        } else if (v.getId() == R.id.buttonQrRead) {
            if (listener != null)
                listener.onQrClick();
        }
    }

    public void setLoading(boolean loading) {
        if (loading) {
            refreshButton.setImageResource(R.drawable.kui_address_bar_stop_btn);
        } else {
            refreshButton.setImageResource(R.drawable.address_bar_refresh_btn);
        }
        // The icon is swapped before the flag is stored; the next click reads the flag to pick
        // stop or refresh.
        this.loading = loading;
    }

    public void setRefreshVisible(boolean visible) {
        // true shows refresh and hides QR, and false does the reverse, so the two buttons take the
        // same slot.
        refreshButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        qrButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public interface AddressBarListener {
        public void onSearchClick();

        public void onRefreshClick();

        public void onQrClick();

        public void onStopClick();
    }
}
