/*
 * Runs work that Robolectric's main looper holds until the test asks for it. until mixes real
 * sleeps with fake-clock advances, so background threads can make progress while their posts to
 * the main thread get run.
 */
package com.evdetra.browser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the work the main looper has posted: for a while, or until a condition holds. */
public final class Idle {

    private Idle() {
    }

    /** Runs posted work, and waits for background threads, until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        // The condition is checked only after a first idle. Each retry sleeps 20 ms of real time
        // for background threads, then runs 20 ms of looper time, and it fails once 10 s of real
        // time have passed.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            forMillis(20);
        }
    }

    /** Runs what the main looper has posted for the next ms milliseconds. */
    public static void forMillis(long ms) {
        // idleFor moves the looper's fake clock forward and runs the posts that fall due within
        // ms, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
