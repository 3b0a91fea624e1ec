/*
 * Static helpers that turn a fling velocity into a travel distance and a distance into a duration
 * in milliseconds; each public call first recomputes the density-scaled coefficient.
 */
package com.evdetra.browser.tab_switch;

import android.content.Context;
import android.view.ViewConfiguration;

// Fling distance and duration from a deceleration model scaled to the screen density.
public class FlingMath {
    public static float scrollFriction = ViewConfiguration.getScrollFriction();
    private static float physicalCoefficient = 0;
    private static float splineExponent = 0;
    static {
        // This is about 2.358, so distance works out to k·(0.35·|v|/k)^1.736, where k is
        // scrollFriction times physicalCoefficient.
        splineExponent = (float) (Math.log(0.78) / Math.log(0.9));
    }
    static void initPhysics(Context context)
    {
        final float EARTH_GRAVITY = 386.0878f;

        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        physicalCoefficient = ppi * EARTH_GRAVITY * 0.84f;
    }
    private static double getSplineDeceleration(int velocity) {
        // A velocity of 0 gives log(0), which is negative infinity, and that makes the fling
        // distance 0.
        return Math.log(0.35f * Math.abs(velocity) / (scrollFriction * physicalCoefficient));
    }
    public static double getFlingDistance(Context context, int velocity) {
        initPhysics(context);
        return (scrollFriction * physicalCoefficient) * Math.exp(getSplineDeceleration(velocity) * (splineExponent / (splineExponent - 1.0)));
    }
    public static int getFlingDuration(Context context, float d) {
        initPhysics(context);
        // This inverts the distance curve with the 1/splineExponent power; a distance of 0 gives 0
        // ms.
        double r = Math.pow(d / (scrollFriction * physicalCoefficient), 1.0f / splineExponent);
        return (int) (1000.0 * r);
    }
}
