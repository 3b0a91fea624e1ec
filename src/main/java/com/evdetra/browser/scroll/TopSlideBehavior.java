/*
 * A SlideBehavior fixed to Gravity.TOP, so the view hides by moving up by its height, and onSlide
 * adds nothing.
 */
package com.evdetra.browser.scroll;

import android.view.Gravity;
import android.view.View;

/**
 * 滑动行为 - 顶部View
 */
public class TopSlideBehavior extends SlideBehavior {

    /**
     * 创建一个顶部滑动行为
     *
     * @param view 对应的View
     */
    public TopSlideBehavior(View view) {
        super(view, Gravity.TOP);
    }

    @Override
    protected void onSlide(int oldY, int y) {
        // 无需额外处理
    }
}
