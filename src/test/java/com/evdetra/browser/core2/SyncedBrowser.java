package com.evdetra.browser.core2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.home.SplashActivity;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/**
 * The browser screen after the splash has fetched the server data from the backend stand-in,
 * opened on a page as a link from another app opens it.
 */
public final class SyncedBrowser {

    private SyncedBrowser() {
    }

    public static MainActivity open(String url) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Intent main = shadowOf(splash).getNextStartedActivity();
        main.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        drainIo();
        return activity;
    }

    /** Waits until the app's file reader (rule files among others) has done all it was given. */
    public static void drainIo() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        BrowserApp.getIoExecutor().execute(marker);
        marker.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
