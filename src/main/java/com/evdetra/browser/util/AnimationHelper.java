/*
 * Plays slide or fade animations loaded from anim resources to show or hide a view, picking the
 * resource from a direction value. Showing makes the view VISIBLE before the animation starts, so
 * the entrance is visible. Hiding starts the exit animation and marks the view GONE in the same
 * call.
 */
package com.evdetra.browser.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evdetra.browser.R;

public class AnimationHelper {

    /**
     * Chooses the "_in" resource matching dir; FADE and any direction without its own branch,
     * including null, fall through to fade_in.
     */
    public static void animateIn(Context context, View view,
                                 AnimationDirection dir) {
        Animation anim;

        if (dir == AnimationDirection.LEFT) {
            anim = AnimationUtils.loadAnimation(context, R.anim.left_in);
        } else if (dir == AnimationDirection.RIGHT) {
            anim = AnimationUtils.loadAnimation(context, R.anim.right_in);
        } else if (dir == AnimationDirection.BOTTOM) {
            anim = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
        } else if (dir == AnimationDirection.TOP) {
            anim = AnimationUtils.loadAnimation(context, R.anim.top_in);
        }else if (dir == AnimationDirection.TOPFAST) {
            anim = AnimationUtils.loadAnimation(context, R.anim.top_in_fast);
        }else if (dir == AnimationDirection.BOTTOMFAST) {
            anim = AnimationUtils.loadAnimation(context, R.anim.bottom_in_fast);
        }else if (dir == AnimationDirection.LEFTFAST) {
            anim = AnimationUtils.loadAnimation(context, R.anim.left_in_fast);
        }
        else {
            anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        }
        // Visibility is set before starting so a previously hidden view is on screen while it
        // slides or fades in.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(anim);
    }

    /**
     * Chooses the "_out" resource matching dir; FADE and any unmatched value, including null, use
     * fade_out.
     */
    public static void animateOut(Context context, View view,
                                  AnimationDirection dir) {
        Animation anim;

        if (dir == AnimationDirection.LEFT) {
            anim = AnimationUtils.loadAnimation(context, R.anim.left_out);
        } else if (dir == AnimationDirection.RIGHT) {
            anim = AnimationUtils.loadAnimation(context, R.anim.right_out);
        } else if (dir == AnimationDirection.BOTTOM) {
            anim = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
        } else if (dir == AnimationDirection.TOP) {
            anim = AnimationUtils.loadAnimation(context, R.anim.top_out);
        }else if (dir == AnimationDirection.BOTTOMFAST) {
            anim = AnimationUtils.loadAnimation(context, R.anim.bottom_out_fast);
        }else if (dir == AnimationDirection.TOPFAST) {
            anim = AnimationUtils.loadAnimation(context, R.anim.top_out_fast);
        }
        else if (dir == AnimationDirection.LEFTFAST) {
            anim = AnimationUtils.loadAnimation(context, R.anim.left_out_fast);
        }
        else {
            anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        }
        view.startAnimation(anim);
        // Set immediately after startAnimation rather than from an animation end listener, so the
        // view is GONE as soon as this call returns.
        view.setVisibility(View.GONE);
    }

    /**
     * RIGHT has no fast variant; FADE is handled only by the fallback branch in both methods.
     */
    public enum AnimationDirection {
        TOP, LEFT, RIGHT, BOTTOM, FADE,TOPFAST,BOTTOMFAST,LEFTFAST
    }
}
