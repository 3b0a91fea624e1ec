/*
 * Hosts a video view under a PlayerControlView overlay on a black, full-size frame, and consumes
 * every touch that reaches the frame itself. It switches the activity window's fullscreen flag,
 * and routes the back key first to the overlay, which consumes it while locked, then to the
 * activity. setContentView must run before releaseController, handleBackPressed or a back key
 * event, because those use the overlay it creates.
 */
package com.evdetra.browser.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evdetra.browser.R;
import com.evdetra.browser.home.HomeActivity;

public class PlayerContainerView extends FrameLayout {

    private HomeActivity activity;
    private PlayerControlView controlView;

    private static final LayoutParams FILL_PARAMS = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);

    public PlayerContainerView(Context context, HomeActivity activity) {
        super(context);
        this.activity = activity;
        setBackgroundColor(context.getResources().getColor(R.color.black));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume all touches so they don't reach views beneath.
        return true;
    }

    /**
     * The video view is added before the overlay, so the overlay is drawn above it and gets
     * touches first; both fill the frame.
     */
    public void setContentView(View view) {
        addView(view, FILL_PARAMS);

        controlView = new PlayerControlView(getContext());
        addView(controlView, FILL_PARAMS);
        controlView.setVideoView(view);

        setFullscreen(view, true);
    }

    /**
     * The flag change only takes effect when setAttributes writes the params back; leaving
     * fullscreen also resets the video view's system UI flags to 0, and a null video view skips
     * that step.
     */
    public void setFullscreen(View videoView, boolean fullscreen) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (videoView != null) {
                videoView.setSystemUiVisibility(0);
            }
        }
        window.setAttributes(attrs);
    }

    /**
     * Clears the brightness override and all pending handler work in the overlay; setContentView
     * must have run first.
     */
    public void releaseController() {
        controlView.release();
    }

    boolean handleBackPressed() {
        return controlView.handleBackPressed();
    }

    // The back key goes to the controller first, then to the activity.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event returns true, so none reaches the superclass; the down is tracked
        // and the release alone triggers the back logic, while other keys dispatch normally.
        boolean ret = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            final int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                event.startTracking();
            } else if (action == KeyEvent.ACTION_UP) {
                if (!handleBackPressed()) {
                    activity.onBackPressed();
                }
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }
}
