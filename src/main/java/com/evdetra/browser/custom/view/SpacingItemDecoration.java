/*
 * Gives every item the same inset on all four sides, whatever its position.
 */
package com.evdetra.browser.custom.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts half the spacing on every side of each item, so neighbours end up spacing pixels apart.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division drops an odd pixel: spacing 9 gives 4 per side, so neighbours end up 8
        // apart and the outer edges get 4.
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
