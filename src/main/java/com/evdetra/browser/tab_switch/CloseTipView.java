/*
 * A text tip with a fixed background, text and colour that, once started, bobs up and down without
 * end and hides itself when the motion is cancelled. Each startBouncing call builds a fresh
 * repeating translationY animator and keeps it in slideAnimator, which stopAnimation cancels. The
 * shared HideOnEndListener turns that cancel into INVISIBLE.
 */
package com.evdetra.browser.tab_switch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.evdetra.browser.R;

public class CloseTipView extends TextView {
    private ValueAnimator slideAnimator;
    private AnimatorListenerAdapter hideListener = new HideOnEndListener(this);

    public CloseTipView(Context context) {
        super(context);
        initView();
    }

    public void startBouncing(int top) {
        // A still-running animator is cancelled first, and its listener sets INVISIBLE, so the
        // VISIBLE call below has to come after this step.
        if (slideAnimator != null&&slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }

        setVisibility(VISIBLE);

        // The view moves between getHeight()-top and getHeight()+top over 1000 ms per leg; for
        // example, height 40 and top 10 swing between 30 and 50. Before layout, getHeight() is 0.
        slideAnimator = createAnimator(this, "translationY",1000,hideListener,
                (float)getHeight() - top,(float)getHeight() + top);
        slideAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // With infinite repeats the animator never ends by itself, so the view only hides after a
        // cancel.
        slideAnimator.setRepeatCount(ValueAnimator.INFINITE);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.start();
    }

    public void stopAnimation() {
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
    }

    private void initView() {
        this.setBackgroundResource(R.drawable.multi_window_close_tips_bg);
        this.setText(R.string.multiwindow_long_press_tips);
        this.setTextSize(16);
        this.setTextColor(getResources().getColor(R.color.multi_window_close_tips_color));
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    private ObjectAnimator createAnimator(Object object, String propertyName, int duration, AnimatorListenerAdapter listenerAdapter, float... values) {
        final ObjectAnimator anim = ObjectAnimator.ofFloat(object, propertyName, values);
        anim.addListener(listenerAdapter);
        anim.setDuration(duration);
        return anim;
    }
    class HideOnEndListener extends  AnimatorListenerAdapter {
        final CloseTipView view;
        HideOnEndListener(CloseTipView v) {
            view = v;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
