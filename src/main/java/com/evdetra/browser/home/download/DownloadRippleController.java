/*
 * Plays a ripple animation over the home screen's download area and hides it after a fixed delay.
 * The constructor looks up the ripple, its layout and an icon from the given activity, so that
 * activity's content view must already be set. playRippleAnimation shows the layout, starts a
 * slide animation and the ripple, and schedules the stop and hide on handler.
 */
package com.evdetra.browser.home.download;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdetra.browser.R;
import com.skyfishjy.library.RippleBackground;

public class DownloadRippleController {
    com.evdetra.browser.home.HomeActivity activity;
    RippleBackground ripple;
    LinearLayout rippleLayout;
    ImageView iconView;

    public DownloadRippleController(com.evdetra.browser.home.HomeActivity activity) {
        this.activity = activity;
        ripple = (RippleBackground) activity.findViewById(R.id.downloadRipple);
        rippleLayout = (LinearLayout) activity.findViewById(R.id.layoutDownloadRipple);
        iconView = (ImageView) activity.findViewById(R.id.imageIcon);
    }

    public void playRippleAnimation() {
        rippleLayout.setVisibility(View.VISIBLE);

        Animation slideAnim = AnimationUtils.loadAnimation(activity, R.anim.download_anim);
        ripple.startAnimation(slideAnim);

        ripple.startRippleAnimation();

        // After 6900 ms (6.9 s) the ripple stops and the layout is hidden. A new call replaces the
        // earlier timer.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ripple.stopRippleAnimation();
                hideLayout();
            }
        }, 6900);
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates this controller.
     */
    Handler handler = new Handler();
    Handler hideHandler = new Handler();

    /**
     * Hides the layout only; it neither stops the ripple nor cancels a pending timer.
     */
    public void hideLayout() {
        rippleLayout.setVisibility(View.GONE);
    }
}
