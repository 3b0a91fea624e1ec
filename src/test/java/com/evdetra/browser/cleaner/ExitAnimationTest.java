/*
 * Follows leaving the browser: two back presses start the exit screen, which is then built from
 * that intent. The test checks the broom sweep's end state after Robolectric has run its frames
 * during setup. It then advances looper time so the delayed close runs, and checks that both
 * screens finish and that ShadowProcess recorded a kill of this process.
 */
package com.evdetra.browser.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.home.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ExitAnimationTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        // Removes the windows of the browser and sweep screens, which were built directly rather
        // than through BrowserMenu.
        BrowserMenu.closeAll();
        server.stop();
    }

    /** Q1: leaving (back twice) sweeps the broom down the screen, shedding particles and fading, then closes the browser and ends the process. */
    @Test
    public void leavingSweepsTheBroomThenEndsTheApp() throws Exception {
        // the server's data: the rating is not due on this launch
        MainActivity browser = Launch.afterSplash(null).get();
        browser.onBackPressed();
        browser.onBackPressed();
        // The intent is read only after both presses, so it holds the first screen started by
        // either of them.
        Intent exit = shadowOf(browser).getNextStartedActivity();
        assertEquals(ExitAnimationActivity.class.getName(), exit.getComponent().getClassName());

        // the sweep runs as the screen's frames come (Robolectric runs them all on showing the screen)
        ExitAnimationActivity sweep = Robolectric.buildActivity(ExitAnimationActivity.class, exit).setup().get();
        View bg = sweep.findViewById(R.id.exit_animation_bg_layout);
        View broom = sweep.findViewById(R.id.icon_broom);
        ParticleEffectView particles = sweep.findViewById(R.id.particleEffectView);

        assertEquals(View.VISIBLE, sweep.findViewById(R.id.exit_animation_layout).getVisibility());
        // The background at 0 and the broom moved down by the background's full height show that
        // the sweep reached its end.
        assertEquals(0f, bg.getTranslationY(), 0f);
        assertEquals(bg.getHeight(), broom.getTranslationY(), 0f);
        // Below 0.1 rather than exactly 0, so the test accepts a fade that is nearly done.
        assertTrue(broom.getAlpha() < 0.1f);
        // Reads the view's particles field directly; a non-empty list means particles are still
        // alive at this point.
        assertFalse(particles.particles.isEmpty());
        // Nothing has finished yet: closing waits for time after the sweep.
        assertFalse(sweep.isFinishing() || browser.isFinishing());

        // 400 ms of looper time runs the delayed close of both screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(sweep.isFinishing() && browser.isFinishing());
        // ShadowProcess records the kill instead of ending the test's JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
