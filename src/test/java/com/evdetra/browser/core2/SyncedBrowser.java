/*
 * Brings up the browser screen as it looks after the splash has fetched the server data and a link
 * has opened it. It then waits until the app's IO executor and the main looper are idle, so rule
 * files are read before a test inspects anything.
 */
package com.evdetra.browser.core2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.Launch;
import com.evdetra.browser.home.MainActivity;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The browser screen after the splash has fetched the server data from the backend stand-in,
 * opened on a page as a link from another app opens it.
 */
public final class SyncedBrowser {

    private SyncedBrowser() {
    }

    public static MainActivity open(String url) throws Exception {
        // Reaches the activity after the splash has run with url as the link to open.
        MainActivity activity = Launch.afterSplash(url).get();
        drainIo();
        return activity;
    }

    /** Waits until the app's file reader (rule files among others) has done all it was given. */
    public static void drainIo() throws Exception {
        // A task that does nothing, queued behind the work already given to the IO executor. get
        // waits at most 5 seconds for the executor to reach it and throws TimeoutException
        // otherwise.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        BrowserApp.getIoExecutor().execute(marker);
        marker.get(5, TimeUnit.SECONDS);
        // Runs whatever the finished IO work posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
