/*
 * Adds a full-screen overlay above the activity's content that turns translucent black in night
 * mode and clear otherwise. setContentView creates the overlay and then syncs it with ThemeConfig.
 * setNightMode reads the overlay, so it must not be called before setContentView.
 */
package com.evdetra.browser.core.base;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.evdetra.browser.core.theme.ThemeConfig;

public class DimmableActivity extends BaseActivity {

    private View dimOverlay;

    @Override
    public void setNightMode(boolean night){
        super.setNightMode(night);
        if(night){
            // Alpha 0x60 is 96 of 255, about 38% black over the content.
            dimOverlay.setBackgroundColor(Color.parseColor("#60000000"));
        }else{
            dimOverlay.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        dimOverlay = new View(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // addContentView adds the overlay after the existing content, so it is drawn on top of it.
        addContentView(dimOverlay, params);

        setNightMode(ThemeConfig.CurrentTheme.isNightMode());
    }
}
