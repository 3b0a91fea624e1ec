/*
 * The match state here belongs to each WebView, but pageText is static and shared, so a test sets
 * it before the page is searched. report() posts a call on the stored listener, so setFindListener
 * must have run before any find or step.
 */
package com.evdetra.browser.home.find;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView finds nothing. This one looks for the text in pageText and answers the
 * find listener later on the main thread, as a real WebView does: the active match and the count.
 */
@Implements(WebView.class)
public class ShadowFindWebView extends ShadowWebView {

    static String pageText = "";

    private WebView.FindListener findListener;
    private int active;
    private int count;

    @Implementation
    protected void setFindListener(WebView.FindListener listener) {
        findListener = listener;
    }

    @Implementation
    protected void findAllAsync(String find) {
        count = 0;
        // Each search restarts one character past the previous match start, so overlapping matches
        // count: "aa" in "aaa" counts 2.
        for (int i = pageText.indexOf(find); i >= 0; i = pageText.indexOf(find, i + 1)) {
            count++;
        }
        active = 0;
        report();
    }

    @Implementation
    protected void findNext(boolean forward) {
        if (count > 0) {
            // Forward adds 1; backward adds count-1, which is -1 modulo count, so active stays
            // within 0..count-1. With count 3 a backward step from 0 gives 2. With no matches
            // active stays 0.
            active = (active + (forward ? 1 : count - 1)) % count;
        }
        report();
    }

    private void report() {
        // The values are copied now so the posted report carries the state at call time, even if
        // another call changes the fields before the looper runs it.
        final int ordinal = active;
        final int matches = count;
        new Handler(Looper.getMainLooper()).post(() -> findListener.onFindResultReceived(ordinal, matches, true));
    }
}
