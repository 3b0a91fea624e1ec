/*
 * Draws an arrow hint that slides from a start offset up to 0 and fades in a loop. Two
 * ObjectAnimators, one for translation and one for alpha, share one listener. A stop request takes
 * effect at the next repeat, and any end or cancel hides the view and clears stopRequested.
 */
package com.evdetra.browser.tab_switch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.evdetra.browser.R;

public class MultiWindowArrowView extends ImageView {
    public ObjectAnimator alphaAnimator;
    /**
     * Both animators share this listener, so a cancel on either one hides the view.
     */
    private AnimatorListenerAdapter animatorListener = new ArrowAnimatorListener(this);
    /**
     * Set by requestStop and read at each repeat.
     */
    public boolean stopRequested;
    public ValueAnimator translateAnimator;

    class ArrowAnimatorListener extends AnimatorListenerAdapter {
        final MultiWindowArrowView hostView;

        ArrowAnimatorListener(MultiWindowArrowView multiWindowArrowView) {
            this.hostView = multiWindowArrowView;
        }

        @Override
        public void onAnimationEnd(Animator arrowAnimator) {
            this.hostView.setVisibility(View.INVISIBLE);
            this.hostView.stopRequested = false;
            this.hostView.translateAnimator = null;
        }

        @Override
        public void onAnimationCancel(Animator arrowAnimator) {
            this.hostView.setVisibility(View.INVISIBLE);
            this.hostView.stopRequested = false;
            this.hostView.translateAnimator = null;
        }

        /**
         * Both animators repeat every 1500 ms; the first repeat that sees a request cancels both.
         */
        @Override
        public void onAnimationRepeat(Animator arrowAnimator) {
            if (this.hostView.stopRequested) {
                this.hostView.stopArrowAnimation();
            }
        }
    }

    public MultiWindowArrowView(Context context) {
        super(context);
        setupArrowImage();
    }

    private void setupArrowImage() {
        setImageResource(R.drawable.multi_window_close_tips_arrow);
    }


    /**
     * Moves from startY to 0 every 1500 ms; a repeat count of −1 means it repeats forever. An arrow
     * already running stops first and the view shows again.
     */
    public void startArrowAnimation(int startY) {
        stopArrowAnimation();
        setVisibility(View.VISIBLE);
        this.translateAnimator = buildAnimator(this, "translationY", 1500, this.animatorListener, (float) startY, 0.0f);
        this.translateAnimator.setRepeatMode(ValueAnimator.RESTART);
        this.translateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.translateAnimator.setInterpolator(new LinearInterpolator());
        this.translateAnimator.start();
        this.alphaAnimator = buildAnimator(this, "alpha", 1500, this.animatorListener, 1.0f, 0.0f);
        this.alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
        this.alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Fades out over the first quarter, stays hidden in the middle, fades back in over the last quarter.
        this.alphaAnimator.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float time) {
                if (time < 0.0f || time > 0.25f) {
                    return (time <= 0.25f || time >= 0.75f) ? 1.0f - ((1.0f - time) * 4.0f) : 0.0f;
                } else {
                    return 1.0f - (4.0f * time);
                }
            }
        });
        this.alphaAnimator.start();
    }

    /**
     * Cancelling fires the shared listener, which hides the view and resets stopRequested. Both
     * animators stop.
     */
    public void stopArrowAnimation() {
        if (this.translateAnimator != null && this.translateAnimator.isRunning()) {
            this.translateAnimator.cancel();
        }
        if (this.alphaAnimator != null) {
            this.alphaAnimator.cancel();
        }
        this.translateAnimator = null;
    }

    public void requestStop() {
        this.stopRequested = true;
    }

    /**
     * Builds a float property animator on the target and attaches the listener before the caller
     * sets repeat mode and starts it.
     */
    private ObjectAnimator buildAnimator(Object target, String propertyName, int duration, AnimatorListenerAdapter listener, float... values) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, propertyName, values);
        objectAnimator.addListener(listener);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }
}
