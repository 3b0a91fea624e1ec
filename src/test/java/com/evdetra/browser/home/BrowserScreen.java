/*
 * Helpers shared by the home-screen tests. They start MainActivity with a VIEW intent as the
 * manifest would and wait for its page. They also read the tab and the address bar, wait for the
 * app executor, and destroy every screen a test started. start records each controller in a static
 * list that closeAll empties, so tests in one class must call closeAll in their teardown.
 */
package com.evdetra.browser.home;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.Idle;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.app.controller.FindActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the browser screen as the manifest does and lets its background work finish. */
final class BrowserScreen {

    private BrowserScreen() {
    }

    /**
     * Every screen started since the last closeAll. It is static, so it spans tests until cleared.
     */
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /**
     * Takes down the screens a test started, so that late work of their background threads cannot
     * lay out their windows in the next test.
     */
    static void closeAll() {
        for (ActivityController<MainActivity> controller : started) {
            // Skips screens a test has already destroyed, because destroying twice goes through
            // the lifecycle again.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
        // Runs what the destroyed screens had posted, now that their views are off the window.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity, with a VIEW intent for url (or a plain start when url is null). */
    static ActivityController<MainActivity> start(String url) throws Exception {
        // setup takes the activity through create, start and resume before the page wait. It is
        // recorded first so closeAll can reach it even if the wait fails.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Launch.browserIntent(url)).setup();
        started.add(controller);
        return Launch.waitForPage(controller);
    }

    /**
     * The current tab, or null when the current mode has no tab.
     */
    static FindActionListener tab(HomeActivity activity) {
        return activity.getTabManager().getCurrentTab();
    }

    /**
     * The last URL the WebView was told to load, or null if none.
     */
    static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** What the address bar shows. */
    static String address(HomeActivity activity) {
        return ((TextView) activity.addressBar.findViewById(R.id.searchBar)).getText().toString();
    }

    /** Waits until the app's executor (history writes) has nothing left to run. */
    static void waitForBackgroundWork() throws Exception {
        // Polls until no task is running and none is queued. The cast fails with
        // ClassCastException if the app executor is not a ThreadPoolExecutor.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) BrowserApp.getExecutor();
        Idle.until(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    }
}
