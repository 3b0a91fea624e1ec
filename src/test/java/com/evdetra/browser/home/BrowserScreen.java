package com.evdetra.browser.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.app.controller.FindActionListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the browser screen as the manifest does and lets its background work finish. */
final class BrowserScreen {

    private BrowserScreen() {
    }

    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /**
     * Takes down the screens a test started, so that late work of their background threads cannot
     * lay out their windows in the next test.
     */
    static void closeAll() {
        for (ActivityController<MainActivity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity, with a VIEW intent for url (or a plain start when url is null). */
    static ActivityController<MainActivity> start(String url) throws Exception {
        Intent intent = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        waitUntil(() -> controller.get().getTabView().getCurrentTab() != null
                && shadowOf(tab(controller.get()).getWebView()).getLastLoadedUrl() != null);
        return controller;
    }

    static FindActionListener tab(HomeActivity activity) {
        return activity.getTabView().getCurrentTab();
    }

    static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** What the address bar shows. */
    static String address(HomeActivity activity) {
        return ((TextView) activity.addressBar.findViewById(R.id.searchBar)).getText().toString();
    }

    /** Waits until the app's executor (history writes) has nothing left to run. */
    static void waitForBackgroundWork() throws Exception {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) BrowserApp.getExecutor();
        waitUntil(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    }

    /** Runs posted work, and waits for background threads, until the condition holds (5 s at most). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
