/*
 * Animates a view's width in a straight line from its width when the animation was built to a
 * target width, by rewriting its layout params on each frame and asking for a new layout.
 */
package com.evdetra.browser.home.searchResult.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class WidthAnimation extends Animation {
    private View view;
    private int targetWidth;
    private int startWidth;

    public WidthAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
        // Captured at construction. Before the view has been laid out, getWidth returns 0 and the
        // animation grows from zero.
        this.startWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: with a start of 100, a target of 300 and an interpolated time of 0.5, the width
        // is 100 + 200 * 0.5 = 200. The int cast truncates toward zero.
        int newWidth = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);
        view.getLayoutParams().width = newWidth;
        // Changing the params field alone does not remeasure the view, so a layout pass is
        // requested on every frame.
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
