/*
 * Reads the system screen brightness setting, returning -1 when the setting is absent or cannot be
 * read.
 */
package com.evdetra.browser.player;

import android.content.Context;
import android.provider.Settings;

public class BrightnessUtils {

    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

}
