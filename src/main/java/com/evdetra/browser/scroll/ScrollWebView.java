/*
 * Extends WebView so other objects can follow its scrolling, touches, taps and link long presses
 * through listener lists filled by the add methods. onScrollChanged passes every scroll step to
 * scroll listeners, marks steps under 500 dp as small, and sums the small steps to detect a fast
 * scroll. onTouchEvent notifies touch-start listeners on down, lets tap listeners claim a nearly
 * stationary up, and notifies touch-end listeners on up or cancel. A GestureDetector turns long
 * presses into requestFocusNodeHref requests, whose replies reach link listeners through
 * UrlHandler. onDraw reports changes in content height.
 */
package com.evdetra.browser.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.evdetra.browser.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个支持滚动监听器的WebView
 */
public class ScrollWebView extends WebView {

    // 平滑滚动时累积的滚动距离超过这个值时认为是快速滚动，单位px
    private static final int fastScrollThreshold = (int) (1000.0F * DisplayUtils.getDensity());
    // 单次滚动的距离小于这个值时认为是平滑滚动，单位px
    private static final int smallScrollThreshold = (int) (500.0F * DisplayUtils.getDensity());

    /**
     * All listener lists are created in initialize() before any add method can run, and they are
     * walked in the order listeners were added.
     */
    private List<OnTapListener> tapListeners;
    private List<OnScrollListener> scrollListeners;
    private List<OnLinkLongPressListener> longPressListeners;
    private List<OnTouchStartListener> touchStartListeners;
    private List<OnTouchEndListener> touchEndListeners;
    private List<OnContentHeightListener> heightListeners;

    // 快速滚动监听器
    private OnFastScrollListener fastScrollListener;

    // GestureDetector对象
    private GestureDetector gestureDetector;

    // 内容高度
    private int contentHeight = 0;
    // 按下时手指在WebView上的X坐标、Y坐标
    private float downX;
    /**
     * Set on ACTION_DOWN and compared on ACTION_UP to tell a tap from a drag.
     */
    private float downY;

    // 移动多少像素称为移动事件，小于这个值时可以被认为是点击事件
    private int touchSlop;

    // 累积滚动的距离，快速滚动时重置为0
    private int scrollAccumulator;
    // 上一次平滑滚动的时间戳，毫秒为单位，用于判断是否停止滚动了
    private long lastScrollTime;

    // 用于处理长按事件的Handler
    private final UrlHandler urlHandler = new UrlHandler(this);

    public ScrollWebView(Context context) {
        super(context);
        // The lists and the detector must exist before the first touch or scroll callback, or the
        // loops over them would throw.
        initialize();
    }

    public void addTapListener(OnTapListener listener) {
        tapListeners.add(listener);
    }

    public void addScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addLinkLongPressListener(OnLinkLongPressListener listener) {
        longPressListeners.add(listener);
    }

    public void addTouchStartListener(OnTouchStartListener listener) {
        touchStartListeners.add(listener);
    }

    public void addTouchEndListener(OnTouchEndListener listener) {
        touchEndListeners.add(listener);
    }

    /**
     * Only one fast-scroll listener is kept, and a later call replaces the earlier one.
     */
    public void setOnFastScrollListener(OnFastScrollListener listener) {
        fastScrollListener = listener;
    }

    private void initialize() {
        tapListeners = new ArrayList<>();
        scrollListeners = new ArrayList<>();
        longPressListeners = new ArrayList<>();
        touchStartListeners = new ArrayList<>();
        touchEndListeners = new ArrayList<>();
        heightListeners = new ArrayList<>();

        // The system touch slop scaled for this screen, so taps are judged in device pixels like
        // the MotionEvent coordinates.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // GestureListener is an inner class, so its callbacks can reach urlHandler and
        // requestFocusNodeHref on this view.
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    /**
     * 支持快速滚动监听器的onScrollChanged
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // For example, at density 2 the threshold is 1000 px: a 300 px step counts as small, while
        // a 1200 px jump does not.
        boolean smallScroll = Math.abs(t - oldt) < smallScrollThreshold;

        // 回调所有的和滚动有关的Listener
        for (OnScrollListener listener : scrollListeners) {
            listener.onScrolled(oldt, t, smallScroll);
        }

        // 根据一段时间内滚动的距离判断是否快速滚动
        if (smallScroll) {
            // The sum is signed, so scrolling down and then back up cancels out, and only a
            // sustained move in one direction builds up.
            scrollAccumulator += t - oldt;

            // 回调快速滚动Listener
            if (Math.abs(scrollAccumulator) > fastScrollThreshold && fastScrollListener != null) {
                // At density 2 the fast threshold is 2000 px, so ten small steps of 210 px reach
                // 2100 and fire once. The reset then needs another 2000 px before the next call.
                fastScrollListener.onFastScroll();
                scrollAccumulator = 0;
            }

            // 记录时间
            lastScrollTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 考虑到快速滚动、轻触等事件，这里对TouchEvent根据动作分别进行处理
        switch (ev.getActionMasked()) {
            // 按下的逻辑
            case MotionEvent.ACTION_DOWN: {
                // 回调对应的Listener
                for (OnTouchStartListener listener : touchStartListeners) {
                    listener.onTouchStart();
                }

                // 按下手指操作时如果停止了滚动，重置scrollAccumulator
                if (System.currentTimeMillis() - lastScrollTime > 500) {
                    // If no small scroll has happened for over 500 ms, the earlier motion is
                    // treated as finished, so a new gesture starts its sum from zero.
                    scrollAccumulator = 0;
                }

                // 记录按下时的X坐标和Y坐标，后续需要判断移动的距离
                downX = ev.getX();
                // Raw view coordinates are used, and ACTION_UP compares against them in the same
                // coordinate space.
                downY = ev.getY();

                // The detector needs the down event to start its show-press and long-press timing
                // for this gesture.
                gestureDetector.onTouchEvent(ev);
                return super.onTouchEvent(ev);
            }

            case MotionEvent.ACTION_UP: {
                // This counts as a tap only when the finger moved no more than touchSlop on both
                // axes. With a slop of 16 px, a 10 px drift is a tap and a 20 px drift is not.
                if (!(Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    // 轻触WebView时，对于TapListener，只要有一个返回true就返回true
                    for (OnTapListener tapListener : tapListeners) {
                        if (tapListener.onTap(ev.getX(), ev.getY())) {
                            // The first listener returning true ends handling. Touch-end
                            // listeners never see this UP; the detector and the WebView see it as
                            // a cancel, so no long press or pressed state is left behind.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            gestureDetector.onTouchEvent(cancel);
                            super.onTouchEvent(cancel);
                            cancel.recycle();
                            return true;
                        }
                    }
                }
                // An unclaimed up falls through to the touch-end listeners and then normal
                // dispatch.
                break;
            }

            // A cancel skips tap handling but still reaches touch-end listeners, so views moved
            // during the gesture can settle.
            case MotionEvent.ACTION_CANCEL:
                break;

            default: {
                // Move and multi-pointer events go straight to the detector and WebView without
                // any listener calls, so a moving finger can cancel a pending long press.
                gestureDetector.onTouchEvent(ev);
                return super.onTouchEvent(ev);
            }
        }

        // 抬起或取消触摸时回调对应的Listener
        for (OnTouchEndListener listener : touchEndListeners) {
            // Called for each unclaimed up and each cancel, and only after the switch, so they run
            // before the WebView handles the event.
            listener.onTouchEnd();
        }

        // Ups and cancels must also reach the detector, or it would keep a pending long press
        // alive after the finger lifts.
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 预览模式下不执行以下逻辑
        if (isInEditMode()) {
            // Layout previews have no real page content, so height tracking is skipped there.
            return;
        }

        // 回调ContentHeightListener
        if (contentHeight != getContentHeight()) {
            // Content height is only known after the page lays out, so it is checked on each draw
            // and listeners hear only real changes.
            contentHeight = getContentHeight();
            for (OnContentHeightListener listener : heightListeners) {
                listener.onContentHeightChanged(contentHeight);
            }
        }
    }

    /** 回调LinkLongPressListener */
    private void notifyLinkLongPressed(String url) {
        // Runs on the thread whose Looper UrlHandler was created with, which is the thread that
        // constructed this view.
        for (OnLinkLongPressListener listener : longPressListeners) {
            listener.onLinkLongPress(url);
        }
    }

    /**
     * 处理长按事件的Handler，接收长按位置的链接地址
     */
    private static class UrlHandler extends Handler {
        // 弱引用，不阻止WebView被回收
        private final WeakReference<ScrollWebView> webViewRef;

        public UrlHandler(ScrollWebView view) {
            // The Handler can outlive the view while a reply is pending, so it holds the view only
            // weakly.
            webViewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // requestFocusNodeHref puts the link under the key "url" in the message data. The
            // value can be null when the pressed node is not a link, and listeners get it as it
            // is.
            String url = msg.getData().getString("url");
            ScrollWebView scrollWebView = webViewRef.get();

            // WebView已被回收时不处理
            if (scrollWebView != null) {
                // A reply that arrives after the view is collected is dropped.
                scrollWebView.notifyLinkLongPressed(url);
            }
        }
    }

    // 监听手势事件
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Cleared by a double-tap event so the press that follows a double tap does not report a
         * link, and set again on the next show-press.
         */
        private boolean longPressEnabled = true;

        @Override
        public void onLongPress(MotionEvent e) {
            if (longPressEnabled) {
                // The message comes from urlHandler's pool, so the reply is delivered to
                // UrlHandler.handleMessage.
                Message message = urlHandler.obtainMessage();
                if (message != null) {
                    message.setTarget(urlHandler);
                    // WebView fills the message with the link under the last touch and sends it
                    // later, so the URL arrives asynchronously.
                    requestFocusNodeHref(message);
                }
            }
        }

        @Override
        public void onShowPress(MotionEvent e) {
            longPressEnabled = true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            longPressEnabled = false;
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * 滚动时要执行的回调
     */
    public interface OnScrollListener {
        /**
         * 滚动时调用
         *
         * @param oldY 之前的Y坐标
         * @param y 当前位置的Y坐标
         * @param isSmallScroll 是否慢速滚动
         */
        void onScrolled(int oldY, int y, boolean isSmallScroll);
    }

    /**
     * 点击时要执行的回调
     */
    public interface OnTapListener {
        /**
         * 点击时调用
         *
         * @param x 点击的X坐标
         * @param y 点击的Y坐标
         * @return 是否拦截触摸事件，如果返回true事件将结束传递
         */
        boolean onTap(float x, float y);
    }

    /**
     * 快速滚动时要执行的回调
     */
    public interface OnFastScrollListener {
        /**
         * Called at most once per accumulated fastScrollThreshold of small scrolling, after which
         * the sum is reset.
         */
        void onFastScroll();
    }

    /**
     * 内容高度变化时要执行的回调
     */
    public interface OnContentHeightListener {
        /**
         * The height is the WebView's content height as last seen in onDraw.
         */
        void onContentHeightChanged(int height);
    }

    /**
     * WebView被按下时要执行的回调
     */
    public interface OnTouchStartListener {
        /**
         * Called for each ACTION_DOWN before the WebView handles it.
         */
        void onTouchStart();
    }

    /**
     * 松开手指或取消触摸时要执行的回调（点击事件被拦截时除外）
     */
    public interface OnTouchEndListener {
        /**
         * Not called when a tap listener claims the up.
         */
        void onTouchEnd();
    }

    /**
     * 用于WebView的长按回调
     */
    public interface OnLinkLongPressListener {
        /**
         * The URL may be null when the long-pressed spot holds no link.
         */
        void onLinkLongPress(String url);
    }
}
