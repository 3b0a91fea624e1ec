/*
 * Full-screen activity that plays the exit-cleaning animation and then closes. onCreate inflates
 * the layout, hands its views to an ExitAnimationController and starts it with the activity itself
 * as listener. Only the end callback acts: it finishes the activity and then calls the static exit
 * listener. Callers build the launch intent with createIntent and register the listener through
 * setExitListener beforehand.
 */
package com.evdetra.browser.cleaner;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdetra.browser.R;
import com.evdetra.browser.custom.activity.StatusBarActivity;
import com.evdetra.browser.home.HomeActivity;

public class ExitAnimationActivity extends StatusBarActivity implements Animator.AnimatorListener{

    private static HomeActivity activity;
    /**
     * Static, so it can be set before any instance exists; it stays registered for later instances
     * until replaced.
     */
    private static OnExitListener exitListener = null;

    public interface OnExitListener {
        void onExit();
    }

    public static void setExitListener(OnExitListener exitListener) {
        ExitAnimationActivity.exitListener = exitListener;
    }

    ExitAnimationController controller;

    public static Intent createIntent(Context context, HomeActivity activity) {
        Intent intent = new Intent(context, ExitAnimationActivity.class);
        // The HomeActivity is kept in a static field, not carried as an intent extra.
        ExitAnimationActivity.activity = activity;
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_browsing_exit_animation_background_view);

        initViews();

        controller.start(this);
    }

    /**
     * Must run before controller.start, because start and runAnimation read every one of these
     * views.
     */
    private void initViews() {
        controller = new ExitAnimationController();
        controller.setActivity(this);
        controller.setContentLayout(findViewById(R.id.exit_animation_layout));
        controller.setBgLayout(findViewById(R.id.exit_animation_bg_layout));
        controller.setItemSetLayout(findViewById(R.id.exit_animation_item_set_layout));
        controller.setParticleView(findViewById(R.id.particleEffectView));
        controller.setBroomIcon(findViewById(R.id.icon_broom));
        controller.setScrapIcon(findViewById(R.id.icon_scrap));
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * The controller forwards this about 400 ms after the animator ends; cancel and repeat are
     * ignored, so only a completed run closes the activity.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        finish();
        if(exitListener != null) {
            exitListener.onExit();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
