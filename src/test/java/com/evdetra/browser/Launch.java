/*
 * Builds the app's entry points for tests. splash runs SplashActivity until it finishes and
 * returns the intent it started; afterSplash reuses that intent for MainActivity and can turn it
 * into a link from another app. browser and waitForPage then poll until the tab's WebView has been
 * told to load a URL.
 */
package com.evdetra.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.home.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start as a user makes it: the splash syncs with the backend stand-in, then opens the browser screen. */
public final class Launch {

    private Launch() {
    }

    /** Starts the splash and returns the browser intent it sends once its sync has stored the server's data. */
    public static Intent splash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishing is taken as the sign that its sync is done; if it does not finish
        // within 10 s, this throws.
        Idle.until(splash::isFinishing);
        // This is null when the splash finished without starting a screen, and afterSplash would
        // then throw NullPointerException at setAction.
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The splash and its sync, then the browser screen it opens (on url as a link from another app opens it, if not null). */
    public static ActivityController<MainActivity> afterSplash(String url) throws Exception {
        Intent intent = splash();
        if (url != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        return browser(intent);
    }

    /** The intent another app sends to open url in the browser screen, or a plain start of it when url is null. */
    public static Intent browserIntent(String url) {
        Intent intent = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /** The browser screen for the intent, once its tab has loaded. */
    public static ActivityController<MainActivity> browser(Intent intent) throws Exception {
        // These controllers are not added to BrowserMenu's list, so closeAll only removes their
        // windows and callers close them themselves.
        return waitForPage(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    /** Waits until the browser screen has a tab whose WebView was told to load a page. */
    public static ActivityController<MainActivity> waitForPage(ActivityController<MainActivity> controller) throws Exception {
        // getLastLoadedUrl records the URL that was passed to the WebView; no page is actually
        // fetched or drawn.
        Idle.until(() -> controller.get().getTabManager().getCurrentTab() != null
                && shadowOf(controller.get().getTabManager().getCurrentTab().getWebView()).getLastLoadedUrl() != null);
        return controller;
    }
}
