/*
 * Drives a loading indicator made of a percentage bar and a 150-pixel strip whose left margin
 * follows the progress, both inside a layout inflated from a ViewStub when the controller is
 * built. show starts a java.util.Timer that ticks progress up to 81 every 10 ms, then slows to one
 * step per 50 ms up to 94 and stops. hideWithDelay waits 200 ms and, if no new show arrived, runs
 * a fast phase to 100 that hides the layout and resets the counters. progress, maxProgress, phase
 * and timer are shared between the UI thread and the timer thread, and startTimer cancels any
 * earlier timer so one runs at a time.
 */
package com.evdetra.browser.home;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evdetra.browser.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingProgressController {

    protected ProgressBar progressBar;
    protected ImageView animImage;
    protected FrameLayout animLayout;

    ViewStub stubProgress;
    private FrameLayout loadingLayout;

    private Timer timer;
    private int screenWidth;

    private boolean loading = false;

    /**
     * Width is 150 pixels and height fills the parent. This one params object is reused, and its
     * leftMargin is moved on every tick.
     */
    private FrameLayout.LayoutParams animParams = new FrameLayout.LayoutParams(150, ViewGroup.LayoutParams.MATCH_PARENT);

    private boolean resetOnShow = false;

    /**
     * Current percentage, from 0 to 100. maxProgress is the cap that the running timer phase
     * counts up to.
     */
    int progress = 0;
    int maxProgress = 80;

    /**
     * 0 means the first fast phase to 80. Any other value makes the task stop at its cap instead
     * of starting a slower phase.
     */
    int phase = 0;

    protected Activity activity;


    public LoadingProgressController(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        if(stubProgress==null){
            View newView = ((ViewStub) activity.findViewById(R.id.stubProgress)).inflate();

            progressBar = (ProgressBar) newView.findViewById(R.id.progressBar);
            animImage = (ImageView)newView.findViewById(R.id.imv_anim);
            animLayout = (FrameLayout)newView.findViewById(R.id.layout_anim);
            loadingLayout = (FrameLayout) newView.findViewById(R.id.layout_loading);

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;

            // Slides the image horizontally from 0 to 1 parent width, crossing the whole parent,
            // with Y held fixed.
            Animation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,0,
                    Animation.RELATIVE_TO_PARENT,1,
                    Animation.RELATIVE_TO_PARENT,0,
                    Animation.RELATIVE_TO_PARENT,0);
            anim.setDuration(1500);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setInterpolator(new LinearInterpolator());
            animImage.setAnimation(anim);

            animLayout.setLayoutParams(animParams);
        }
    }

    /**
     * Adds one to progress only while it is between 80 and 96, so repeated calls nudge the bar
     * past the first phase's cap, up to at most 97.
     */
    public void advanceProgress(int step) {
        if(progress<97 && progress>=80) {
            progress++;
            progressBar.setProgress(progress);
        }
    }

    public void resetProgress(){
        progress = 0;
        progressBar.setProgress(0);
        maxProgress = 80;
    }

    public void show() {
        loadingLayout.setVisibility(View.VISIBLE);
        loading = true;
        if(resetOnShow) progress = 0;
        // A load already under way (progress above 0) keeps its timer instead of restarting from
        // zero.
        if(progress==0) startTimer(0,10,80);
    }

    public void hideWithDelay() {
        loading = false;

        // Runs on the looper of the calling thread 200 ms later. A show() in that window sets
        // loading back to true, and the finish is skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // finish only if no new load started in the meantime
                if(!loading) {
                    startTimer(1, 10, 100);
                }
            }
        },200);
    }

    public void hideAndReset() {
        if(timer!=null) timer.cancel();
        loadingLayout.setVisibility(View.GONE);
        progress = 0;
        maxProgress = 80;
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so each phase gets a new Timer.
     * Cancelling the old one first leaves a single task updating progress.
     */
    private void startTimer(int phase, int period, int maxProgress) {
        this.maxProgress = maxProgress;
        this.phase = phase;
        if(timer!=null) timer.cancel();
        timer = new Timer();
        timer.schedule(new ProgressTimerTask(),0,period);
    }

    public void showLoading(){
        if(loadingLayout!=null)
        loadingLayout.setVisibility(View.VISIBLE);
    }
    public void hideLoading(){
        if(loadingLayout!=null)
        loadingLayout.setVisibility(View.GONE);
    }

    class ProgressTimerTask extends TimerTask{

        @Override
        public void run() {
            // With a cap of 80, progress climbs to 81. The next tick finds 81 > 80 and moves to
            // the branch below.
            if(progress<=maxProgress) {
                progress++;
                progressBar.setProgress(progress);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Puts the strip's right edge at the progress point. A screen width of
                        // 1080 at progress 50 gives 540 - 150 = 390.
                        animParams.leftMargin = (int)(screenWidth*progress/100f-150f);
                        animLayout.setLayoutParams(animParams);
                        animLayout.requestLayout();
                    }
                });
                // At 100, the layout is hidden on the UI thread, the counters are reset and the
                // timer is cancelled there.
                if(progress>=100) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            progress = 0;
                            maxProgress = 80;
                            timer.cancel();
                        }
                    });
                }
            } else {
                if(phase==0){ // continue to 93 with slower speed
                    startTimer(1,50,93);
                } else { // stop timer
                    timer.cancel();
                }
            }
        }
    }
}
