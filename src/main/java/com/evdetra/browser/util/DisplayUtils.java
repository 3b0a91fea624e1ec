/*
 * Reads the display density from the application context's resources.
 */
package com.evdetra.browser.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.evdetra.browser.BrowserApp;

public final class DisplayUtils {

    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    private static Resources getResources() {
        return BrowserApp.getAppContext().getResources();
    }
}
