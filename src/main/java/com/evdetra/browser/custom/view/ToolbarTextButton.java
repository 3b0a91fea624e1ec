/*
 * Text view drawn as a framed toolbar button. Two independent flags feed applyColors. dark chooses
 * white or grey for both the text and the outline, and incognito chooses a translucent grey fill
 * or none. Each setter rebuilds the whole background, so the order of calls does not matter.
 */
package com.evdetra.browser.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.evdetra.browser.util.DensityUtils;

/**
 * Toolbar button that shows text (the tab count) inside a rounded frame. setDarkMode picks
 * light or dark colours for the bar; setIncognito fills the frame while private tabs are shown.
 */
public class ToolbarTextButton extends AppCompatTextView {
    private boolean dark = false;
    private boolean incognito = false;

    public ToolbarTextButton(Context context) {
        super(context);
        init();
    }

    public ToolbarTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolbarTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        applyColors();
    }

    public void setDarkMode(boolean dark) {
        this.dark = dark;
        applyColors();
    }

    public void setIncognito(boolean incognito) {
        this.incognito = incognito;
        applyColors();
    }

    private void applyColors() {
        // The same grey that ToolbarButton uses for its non-incognito tint.
        int color = dark ? Color.WHITE : Color.rgb(80, 80, 80);
        // A new drawable on each call, so nothing from the previous colour scheme lingers.
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(DensityUtils.dpToPx(3));
        frame.setStroke(DensityUtils.dpToPx(1), color);
        // Alpha 100 of 255, about 39% opaque, over mid grey.
        frame.setColor(incognito ? Color.argb(100, 128, 128, 128) : Color.TRANSPARENT);
        setBackground(frame);
        setTextColor(color);
    }
}
