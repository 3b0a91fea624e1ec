/*
 * Sets a dialog's window width to the configured maximum, shrunk where needed so a margin stays on
 * both sides of the screen, with height wrapping its content.
 */
package com.evdetra.browser.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.evdetra.browser.R;
import com.evdetra.browser.core2.DimensionUtils;

/**
 * 对话 dialog 计算工具类
 */
public class DialogSizer {

    public static void sizeDialog(Context context, Dialog dialog) {
        int maxWidth = DimensionUtils.getDimensionPixels(context, R.dimen.dialog_max_size);

        int margin = DimensionUtils.getDimensionPixels(context, R.dimen.dialog_padding);

        int width = com.evdetra.browser.core2.DeviceUtils.getScreenWidth(context);

        // Example: screen width 1080, margin 48 and maximum 1200 give 1080 - 96 = 984, so the
        // width becomes 984; with a maximum of 900 it stays 900.
        if (maxWidth > width - 2 * margin) {
            maxWidth = width - 2 * margin;
        }

        dialog.getWindow().setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
