/*
 * A single helper that reads screen metrics from the context's resources, so any Context works,
 * not only an Activity.
 */
package com.evdetra.browser.core2;

import android.content.Context;

public final class DeviceUtils {

    /**
     * The width of the display in pixels, in its current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
