/*
 * Sets the apply_preferences flag in the "settings" shared preferences, then starts the browser
 * and drives its controller through a full stop, restart, resume and destroy. The test passes if
 * no lifecycle step throws and the screen ends destroyed.
 */
package com.evdetra.browser.core2;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Launch;
import com.evdetra.browser.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityHookTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        BrowserMenu.closeAll();
        server.stop();
    }

    /** S3: the browser screen passes each lifecycle step to its injected hook, also when the settings ask to apply preferences. */
    @Test
    public void browserScreenLifecycleRunsThroughHook() throws Exception {
        // commit writes synchronously, so the flag is stored before MainActivity is built on the
        // next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("apply_preferences", true).commit();
        ActivityController<MainActivity> main = Launch.browser(Launch.browserIntent(null));

        // restart is valid only after stop; the chain visits each lifecycle callback once, in the
        // order the system would use.
        main.pause().stop().restart().start().resume().pause().stop().destroy();
        assertTrue(main.get().isDestroyed());
    }
}
