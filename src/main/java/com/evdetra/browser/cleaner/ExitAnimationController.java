/*
 * Runs a one-shot sweep: a ValueAnimator counts from 0 to the background height plus both icon
 * heights, moving the scrap and broom icons down and sliding the background in from above, while
 * particles are emitted at the broom and the broom fades near the end. The activity and views are
 * injected through setters, which must all be called before start. start refuses a second run; if
 * the content is hidden, it is first made visible and the animation waits for a layout pass so
 * heights are measured. The end callback reaches the listener after a 400 ms delay; a cancel
 * resets the started flag.
 */
package com.evdetra.browser.cleaner;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

public class ExitAnimationController {

    private static final String TAG = ExitAnimationController.class.getSimpleName();

    private ExitAnimationActivity activity;
    private View contentLayout;
    private View bgLayout;
    private View itemSetLayout;
    private ParticleEffectView particleView;
    private ImageView broomIcon;
    private ImageView scrapIcon;

    public void setActivity(ExitAnimationActivity activity) {
        this.activity = activity;
    }

    public void setContentLayout(View contentLayout) {
        this.contentLayout = contentLayout;
    }

    public void setBgLayout(View bgLayout) {
        this.bgLayout = bgLayout;
    }

    public void setItemSetLayout(View itemSetLayout) {
        this.itemSetLayout = itemSetLayout;
    }

    public void setParticleView(ParticleEffectView particleView) {
        this.particleView = particleView;
    }

    public void setBroomIcon(ImageView broomIcon) {
        this.broomIcon = broomIcon;
    }

    public void setScrapIcon(ImageView scrapIcon) {
        this.scrapIcon = scrapIcon;
    }

    private ValueAnimator animator;
    private boolean started = false;

    /**
     * Bound to the looper of the thread that constructs the controller; used only to delay the end
     * callback.
     */
    Handler handler = new Handler();

    /**
     * Returns false while started is set; only a cancel clears it, so after a completed run later
     * calls also return false.
     */
    public boolean start(final Animator.AnimatorListener listener) {
        if (started) return false;

        // Being clickable, the content layout consumes taps for the duration.
        contentLayout.setClickable(true);

        // displays the animation
        started = true;
        // Heights of a view that has not been laid out read as 0, so a hidden layout is made
        // visible; after the next layout pass the listener removes itself, restores the old
        // visibility and runs the animation, whose start callback sets it visible again.
        final int visibility = contentLayout.getVisibility();
        if (visibility == View.VISIBLE) {
            runAnimation(listener);
        } else {
            ViewTreeObserver vto = contentLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    contentLayout.setVisibility(visibility);
                    runAnimation(listener);
                }
            });
            contentLayout.setVisibility(View.VISIBLE);
        }
        return true;
    }

    private void runAnimation(final Animator.AnimatorListener listener) {

        // Example: background 1000, scrap 100, broom 200 animate val from 0 to 1300 over 1330 ms;
        // AccelerateInterpolator(2) starts slowly and speeds up.
        final int bgHeight = bgLayout.getHeight();
        animator = ValueAnimator.ofInt(0, bgLayout.getHeight() + scrapIcon.getHeight() + broomIcon.getHeight());
        animator.setDuration(800 + 530);
        animator.setInterpolator(new AccelerateInterpolator(2));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Start positions: scrap just above its place, broom above the scrap, background
                // lifted by its own height plus the scrap height.
                bgLayout.setTranslationY(-(bgHeight + scrapIcon.getHeight()));
                broomIcon.setTranslationY(-(broomIcon.getHeight() + scrapIcon.getHeight()));
                scrapIcon.setTranslationY(-scrapIcon.getHeight());
                contentLayout.setVisibility(View.VISIBLE);
                listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Clearing listeners stops further callbacks before the delayed hand-off;
                // setScreenShot(null) recycles the screenshot bitmap.
                animation.removeAllListeners();
                particleView.setScreenShot(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAnimationEnd(animation);
                    }
                }, 400);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
                started = false;
                particleView.setScreenShot(null);
                // The listener receives null rather than the animator.
                listener.onAnimationCancel(null);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat(animation);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();

                // Both icons move down by val from their start offsets.
                broomIcon.setTranslationY(-(broomIcon.getHeight() + scrapIcon.getHeight()) + val);
                scrapIcon.setTranslationY(-scrapIcon.getHeight() + val);

                // With background 1000 and scrap 100 the background translation is val minus 1100;
                // while it is still negative the background slides, the item set gets the opposite
                // offset and two particles leave the broom each frame; from val 1100 on the
                // background is pinned at 0 and emission stops.
                int bgLayoutTranslationY = -(bgHeight + scrapIcon.getHeight()) + val;
                if(bgLayoutTranslationY <= 0) {
                    bgLayout.setTranslationY(bgLayoutTranslationY);
                    itemSetLayout.setTranslationY(bgHeight / 2 - itemSetLayout.getHeight() - bgLayoutTranslationY);
                    particleView.emitParticles(broomIcon.getX(), broomIcon.getWidth(), broomIcon.getY(), broomIcon.getHeight(), 2);
                } else {
                    bgLayout.setTranslationY(0);
                    itemSetLayout.setTranslationY(bgHeight / 2 - itemSetLayout.getHeight());
                }

                // With background 1000 and broom 200, f is 1 minus (val minus 750) divided by 450:
                // alpha stays untouched before val 750, is 0.5 at 975 and 0 from 1200 on.
                float f = (val - bgHeight * 0.75f) / (broomIcon.getHeight() + bgHeight * 0.25f);
                f = 1.0f - f;
                if(f > 1.0f) {

                } else if( f >= 0.0f){
                    broomIcon.setAlpha(f);
                } else {
                    broomIcon.setAlpha(0);
                }
            }
        });
        animator.start();
    }
}
