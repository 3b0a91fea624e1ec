/*
 * Runs short vertical slide animations through each view's ViewPropertyAnimator, all with the same
 * fixed duration.
 */
package com.evdetra.browser.core2;

import android.view.View;

public final class ViewAnimator {

    private static final long DURATION = 200;

    /**
     * Slides the view to the given vertical offset from its laid-out place: 0 shows a bar, its
     * height or minus its height moves it off the bottom or top edge.
     */
    public static void slideTo(View view, float translationY) {
        // Cancelling first stops a slide already running, so quick repeated calls end at the last
        // target.
        view.animate().cancel();
        view.animate().translationY(translationY).setDuration(DURATION).start();
    }
}
