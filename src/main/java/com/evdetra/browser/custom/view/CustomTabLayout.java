/*
 * Namespace class whose private constructor prevents instances. Its one member draws an arrow over
 * TabLayout's normal rendering. On every draw pass it recomputes the triangle from the selected
 * tab's bounds and the current horizontal scroll.
 */
package com.evdetra.browser.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evdetra.browser.util.DensityUtils;

/**
 * Holder of the app's TabLayout variants.
 */
public final class CustomTabLayout {

    private CustomTabLayout() {
    }

    /**
     * TabLayout that also draws a small upward arrow, in the indicator colour, under the middle of
     * the selected tab.
     */
    public static class TabLayoutWithArrow extends TabLayout {
        /**
         * Its colour is set only in setSelectedTabIndicatorColor; until then the paint keeps
         * Paint's default black.
         */
        private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path arrow = new Path();

        public TabLayoutWithArrow(Context context) {
            super(context);
            init();
        }

        public TabLayoutWithArrow(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public TabLayoutWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            // Clears the ViewGroup default that skips drawing the view itself.
            setWillNotDraw(false);
        }

        @Override
        public void setSelectedTabIndicatorColor(int color) {
            super.setSelectedTabIndicatorColor(color);
            arrowPaint.setColor(color);
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Drawing after super puts the arrow on top of the tabs and indicator.
            super.dispatchDraw(canvas);
            int index = getSelectedTabPosition();
            if (index < 0 || getChildCount() == 0) {
                return;
            }
            // TabLayout's first child is the strip holding one view per tab; the next check skips
            // drawing when the selected index has no view there yet.
            ViewGroup strip = (ViewGroup) getChildAt(0);
            if (index >= strip.getChildCount()) {
                return;
            }
            View tab = strip.getChildAt(index);
            // Horizontal centre of the tab, shifted left by the scroll; for example, left 300,
            // width 200 and scrollX 100 give 300 + 100 − 100 = 300.
            float centerX = tab.getLeft() + tab.getWidth() / 2f - getScrollX();
            float bottom = getHeight();
            // Five dp is half the base width and also the height, so the triangle is twice as wide
            // as it is tall.
            float half = DensityUtils.dpToPx(5);
            arrow.reset();
            // The base sits on the bottom edge and the apex above it, so the arrow points up into
            // the bar.
            arrow.moveTo(centerX - half, bottom);
            arrow.lineTo(centerX, bottom - half);
            arrow.lineTo(centerX + half, bottom);
            arrow.close();
            canvas.drawPath(arrow, arrowPaint);
        }
    }
}
