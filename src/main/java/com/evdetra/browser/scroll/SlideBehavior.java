/*
 * Slides a view in and out of sight by changing its Y translation as a ScrollWebView scrolls.
 * attachTo registers the same instance for scroll, touch-start, touch-end and tap events. Small
 * scroll steps move the view by the scroll distance within its hidden range, large jumps or a
 * position near the top put it back at zero, and lifting the finger animates a partly hidden view
 * fully in or out. Subclasses choose the edge and may add work in onSlide.
 */
package com.evdetra.browser.scroll;

import android.view.Gravity;
import android.view.View;

import com.evdetra.browser.core2.ViewAnimator;
import com.evdetra.browser.scroll.ScrollWebView.OnScrollListener;
import com.evdetra.browser.scroll.ScrollWebView.OnTapListener;
import com.evdetra.browser.scroll.ScrollWebView.OnTouchEndListener;
import com.evdetra.browser.scroll.ScrollWebView.OnTouchStartListener;

/**
 * 滑动行为
 */
public abstract class SlideBehavior implements OnTapListener, OnTouchStartListener, OnScrollListener, OnTouchEndListener {

    // 对应的View
    private final View view;

    // 对应的WebView
    private ScrollWebView scrollView;

    /**
     * Only Gravity.TOP and Gravity.BOTTOM are handled. Any other value keeps targetY at 0 and
     * makes onTouchEnd do nothing.
     */
    private final int gravity;

    /**
     * 创建一个滑动控制器
     *
     * @param view 对应的View
     * @param gravity view显示位置，决定View的动画效果：Gravity.TOP / Gravity.BOTTOM
     */
    public SlideBehavior(View view, int gravity) {
        this.view = view;
        this.gravity = gravity;
    }

    /**
     * 将滑动行为绑定到ScrollWebView上
     *
     * @param scrollView 需要绑定的ScrollWebView
     */
    public void attachTo(ScrollWebView scrollView) {
        // Passing null makes later scroll events do nothing, but listeners added to an earlier
        // WebView stay registered there.
        this.scrollView = scrollView;
        if (scrollView != null) {
            scrollView.addScrollListener(this);
            scrollView.addTouchStartListener(this);
            scrollView.addTouchEndListener(this);
            scrollView.addTapListener(this);
        }
    }

    @Override
    public void onScrolled(int oldY, int y, boolean isSmallScroll) {
        if (scrollView != null) {
            // 通知子类滚动
            onSlide(oldY, y);

            // 滚动位置在ScrollWebView高度范围内时，显示此控件
            if (y <= scrollView.getHeight()) {
                // For example, with a 1800 px tall WebView, scrolling to 1500 keeps the view shown
                // whatever the step size.
                show();
                return;
            }

            // 本次滚动的距离
            int realOffset = y - oldY;

            // 慢速滚动时，平滑的移动View
            if (isSmallScroll) {
                int targetY = 0;

                // 处理底部的View，位移限制在[0, height]内
                if (gravity == Gravity.BOTTOM) {
                    if (oldY < y) {
                        // Bottom view moving down: with height 150, translation 100 and an offset
                        // of 80, min(150, 180) gives 150, so the view is fully hidden.
                        targetY = Math.min(view.getHeight(), (int) view.getTranslationY() + realOffset);
                    } else {
                        // Scrolling up gives a negative offset. From translation 100 with an
                        // offset of -120, max(0, -20) gives 0.
                        targetY = Math.max(0, (int) view.getTranslationY() + realOffset);
                    }
                }
                // 处理顶部的View，位移限制在[-height, 0]内
                else if (gravity == Gravity.TOP) {
                    if (oldY > y) {
                        // Top view scrolling up: the offset is negative, so subtracting it moves
                        // the view toward 0. From -100 with an offset of -60, min(0, -40) gives
                        // -40.
                        targetY = Math.min(0, (int) view.getTranslationY() - realOffset);
                    } else {
                        // Top view scrolling down: from -100 with an offset of 80, max(-150, -180)
                        // gives -150 for a 150 px view.
                        targetY = Math.max(-view.getHeight(), (int) view.getTranslationY() - realOffset);
                    }
                }
                view.setTranslationY(targetY);
            }
            // 快速滚动时，直接复位View
            else {
                // A large jump skips animation and snaps the view straight back into place.
                view.setTranslationY(0);
            }
        }
    }

    @Override
    public void onTouchStart() {
        // 按下时无需处理
    }

    @Override
    public void onTouchEnd() {
        // Translation is truncated to int, so a remainder below one pixel counts as 0 and leaves
        // the view alone.
        int y = (int) view.getTranslationY();
        int height = view.getHeight();

        // 底部View
        // 有滑动距离，但是还没完全移动到屏幕下方时才有效
        if (gravity == Gravity.BOTTOM && y != 0 && y < height) {
            // 控件隐藏超过一半时隐藏，否则显示
            if (y > (height / 2)) {
                // With height 150, the midpoint is 75, so y 90 hides the view and y 60 shows it.
                hide();
            } else {
                show();
            }
        }
        // 顶部View
        // 有滑动距离，但是还没完全移动到屏幕上方时才有效
        else if (gravity == Gravity.TOP && y != 0 && y > -height) {
            // 控件隐藏不到一半时显示，否则隐藏
            if (y > -(height / 2)) {
                // With height 150, y -60 is above -75, so the view is shown, while y -100 hides
                // it.
                show();
            } else {
                hide();
            }
        }
    }

    /**
     * Tapping the page always brings the view back. It returns false so later tap listeners and
     * the WebView still get the tap.
     */
    @Override
    public boolean onTap(float x, float y) {
        // 轻触WebView时显示此控件
        show();

        // 继续分发事件
        return false;
    }

    /**
     * 显示此View
     */
    private void show() {
        // Translation 0 is the shown position for both edges throughout this class.
        ViewAnimator.slideTo(view, 0);
    }

    /**
     * 隐藏此View
     */
    private void hide() {
        // The hidden target is one view height down for bottom views and one view height up for
        // top views, matching the ranges used in onScrolled.
        ViewAnimator.slideTo(view, gravity == Gravity.BOTTOM ? view.getHeight() : -view.getHeight());
    }

    /**
     * 在WebView滚动时调用此方法
     *
     * @param oldY 之前的Y坐标
     * @param y 当前位置的Y坐标
     */
    protected abstract void onSlide(int oldY, int y);
}
