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
        Idle.until(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The intent another app sends to open url in the browser screen. */
    public static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /** The browser screen for the intent, once its tab has loaded. */
    public static ActivityController<MainActivity> browser(Intent intent) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Idle.until(() -> controller.get().getTabView().getCurrentTab() != null
                && shadowOf(controller.get().getTabView().getCurrentTab().getWebView()).getLastLoadedUrl() != null);
        return controller;
    }
}
