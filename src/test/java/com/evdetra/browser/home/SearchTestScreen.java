/*
 * Reads the address a HomeActivity's current tab last asked its WebView to load, through
 * Robolectric's WebView shadow, for use in the search tests.
 */
package com.evdetra.browser.home;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

/** What the browser screen shows, as the search tests read it. */
public final class SearchTestScreen {

    private SearchTestScreen() {
    }

    /** The address the current tab's WebView was last told to load. */
    public static String loaded(HomeActivity activity) {
        WebView webView = activity.getTabManager().getCurrentTab().getWebView();
        return shadowOf(webView).getLastLoadedUrl();
    }
}
