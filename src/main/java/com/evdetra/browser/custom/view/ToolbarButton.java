/*
 * Image button whose tint and opacity come from two inputs, the incognito flag and the enabled
 * state. Every change to either goes through applyColors, which recomputes both from scratch.
 */
package com.evdetra.browser.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * Borderless toolbar icon: dark on the light bar, white on the dark (incognito or night) bar, and
 * faded while disabled.
 */
public class ToolbarButton extends AppCompatImageButton {
    private boolean incognito = false;

    public ToolbarButton(Context context) {
        super(context);
        init();
    }

    public ToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolbarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        // Runs once after construction so the grey tint and full opacity apply before any setter
        // is called.
        applyColors();
    }

    public void setIncognito(boolean incognito) {
        this.incognito = incognito;
        applyColors();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Super runs first, so isEnabled already returns the new value when applyColors reads it.
        super.setEnabled(enabled);
        applyColors();
    }

    private void applyColors() {
        // White only when incognito is set; otherwise a fixed dark grey.
        setColorFilter(incognito ? Color.WHITE : Color.rgb(80, 80, 80));
        // Disabled buttons drop to 30% opacity.
        setAlpha(isEnabled() ? 1.0f : 0.3f);
    }
}
