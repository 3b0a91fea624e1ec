/*
 * Reports whether the soft keyboard appears to be open by comparing the root view's height with
 * the window's visible frame on each global layout pass. One listener is kept per callback in a
 * static map: attach replaces any listener already registered for that callback, and detach
 * unregisters it from the view tree and drops it. The activity's content view must already have a
 * child when attach is called.
 */
package com.evdetra.browser.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Keyed by callback, so registering the same callback again replaces rather than adds a
     * listener.
     */
    private static HashMap<KeyboardCallback, KeyboardListener> listenersByCallback = new HashMap<KeyboardCallback, KeyboardListener>();

    private KeyboardCallback callback;
    private View contentView;
    /**
     * Stays 1 until the constructor reads the real density, so heights are compared in dp.
     */
    private float density = 1;

    /**
     * Runs on every layout pass and reports each time, not only when visibility changes. Example:
     * root height 1920 px and visible frame 1100 px give 820 px; at density 2.625 that is about
     * 312 dp, above 200, so the keyboard counts as visible.
     */
    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);

        final int heightDiff = contentView.getRootView().getHeight() - rect.height();
        float dps = heightDiff / density;

        if (callback != null)
            callback.onKeyboardVisibilityChanged(dps > 200);
    }

    private KeyboardListener(Activity activity, KeyboardCallback callback) {
        this.callback = callback;
        ViewGroup contentArea = (ViewGroup) activity.findViewById(android.R.id.content);
        // Watches the first child of the activity's content area, so that child must already
        // exist.
        contentView = contentArea.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        density = metrics.density;
    }

    public static void attach(Activity activity, KeyboardCallback callback) {
        // Any listener left for this callback is disposed first so no older listener keeps
        // reporting.
        detach(callback);
        listenersByCallback.put(callback, new KeyboardListener(activity, callback));
    }

    public static void detach(KeyboardCallback callback) {
        if (listenersByCallback.containsKey(callback)) {
            listenersByCallback.get(callback).dispose();
            listenersByCallback.remove(callback);
        }
    }

    /**
     * removeOnGlobalLayoutListener exists only from API 16, which the annotation records.
     */
    @TargetApi(16)
    private void dispose() {
        // Clearing the callback makes any later onGlobalLayout call on this instance report
        // nothing.
        callback = null;
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public interface KeyboardCallback{
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }
}
