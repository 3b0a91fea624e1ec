/*
 * A SlideBehavior fixed to Gravity.BOTTOM, so the view hides by moving down by its own height, and
 * onSlide adds no work.
 */
package com.evdetra.browser.scroll;

import android.view.Gravity;
import android.view.View;

/**
 * 滑动行为 - 底部View
 */
public class BottomSlideBehavior extends SlideBehavior {

    /**
     * 创建一个底部滑动行为
     *
     * @param view 对应的View
     */
    public BottomSlideBehavior(View view) {
        super(view, Gravity.BOTTOM);
    }

    @Override
    protected void onSlide(int oldY, int y) {
        // 无需额外处理
    }
}
