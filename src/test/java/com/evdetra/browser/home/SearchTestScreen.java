package com.evdetra.browser.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evdetra.browser.Idle;

import org.robolectric.Robolectric;

/** The browser screen as a launch opens it: the splash, its data sync from the backend stand-in, then the main screen. */
public final class SearchTestScreen {

    private SearchTestScreen() {
    }

    public static MainActivity open() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        Idle.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        Idle.until(() -> activity.getTabView().getCurrentTab() != null);
        return activity;
    }

    /** The address the current tab's WebView was last told to load. */
    public static String loaded(HomeActivity activity) {
        WebView webView = activity.getTabView().getCurrentTab().getWebView();
        return shadowOf(webView).getLastLoadedUrl();
    }
}
