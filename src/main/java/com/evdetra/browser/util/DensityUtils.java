/*
 * Converts density-independent pixels to physical pixels using the application context's display
 * density.
 */
package com.evdetra.browser.util;

import android.content.Context;

import com.evdetra.browser.BrowserApp;

public class DensityUtils {

    /**
     * Rounds by adding 0.5 before truncating, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px. If
     * the density lookup throws, the stack trace is printed and dp is returned unchanged, as if
     * density were 1.
     */
    public static int dpToPx(final int dp) {
        int px = dp;
        try {
            Context context = BrowserApp.getAppContext();
            float density = context.getResources().getDisplayMetrics().density;
            px = (int) (dp * density + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return px;
    }

    public static int dpToPxRounded(final float dp) {
        // Fallback truncates the fraction when the density lookup fails, e.g. 2.7 dp becomes 2.
        int px = (int) dp;
        try {
            Context context = BrowserApp.getAppContext();
            float density = context.getResources().getDisplayMetrics().density;
            px = (int) (dp * density + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return px;
    }

}
