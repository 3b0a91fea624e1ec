/*
 * A process-wide lazy cache of tab decorations: a close icon copied onto a padded transparent
 * bitmap, and a shadow drawable. Both are loaded from resources on first request through the
 * application context and then reused on every later call.
 */
package com.evdetra.browser.tab_switch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;

import java.util.ArrayList;

public class TabDecorCache {
    /**
     * The four paddings are read only when the close bitmap is first built, so they must be set
     * before that call; later changes never reach the cached bitmap.
     */
    public static int paddingTop = 0;
    public static int paddingLeft = 0;
    public static int paddingBottom = 0;
    public static int paddingRight = 0;
    private static TabDecorCache instance = null;
    private Context context;
    private Drawable shadowDrawable;
    private Bitmap closeBitmap;
    private boolean enabled = true;
    private int pendingCount = 0;
    private ArrayList tabs;

    public static TabDecorCache getInstance() {
        if (instance == null) {
            instance = new TabDecorCache();
            return instance;
        }
        return instance;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public Bitmap getCloseBitmap() {
        if (context == null)
            context = BrowserApp.getAppContext();
        if (closeBitmap == null)
        {
            // Any failure while decoding or drawing is swallowed, which leaves closeBitmap null so
            // that the next call tries again.
            try{
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.muti_tab_close);
                // The icon is drawn at (paddingLeft, paddingTop) on a larger canvas; for example,
                // a 24x24 icon with 8 on every side yields a 40x40 bitmap.
                Bitmap newBitmap = Bitmap.createBitmap(paddingLeft + bitmap.getWidth() + paddingRight,
                        paddingTop + bitmap.getHeight() + paddingBottom, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(newBitmap);
                    canvas.drawBitmap(bitmap, paddingLeft, paddingTop, null);
                closeBitmap = newBitmap;
            }catch (Exception ignore){}
        }
        return closeBitmap;
    }

    public Drawable getShadowDrawable() {
        if (this.shadowDrawable == null) {
            if (context == null)
                context = BrowserApp.getAppContext();
            this.shadowDrawable = context.getResources().getDrawable(R.drawable.muti_tab_shadow);
        }
        return this.shadowDrawable;
    }

    public TabDecorCache()
    {
        this.tabs = new ArrayList(60);
    }
}
