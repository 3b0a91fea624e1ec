/*
 * Keeps the last toast in a static field so each call cancels it before showing the new one.
 */
package com.evdetra.browser.custom.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast that replaces the one still showing, so quick messages do not queue up.
 */
public class CustomToast {

    private static Toast current;

    public static void show(Context context, String message) {
        if (current != null) {
            current.cancel();
        }
        // Uses the application context so the static field does not hold an activity after it
        // closes.
        current = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        current.show();
    }
}
