/*
 * Checks the relay path DataSync takes when the backend's direct answers fail, which setUp turns
 * on for every test. A forced sync then succeeds only through the relay; with the relay URL
 * pointing at a path that fails too, the sync reports an error and records no call time, so the
 * daily limit does not hold back the next try.
 */
package com.evdetra.browser.network2;

import static org.junit.Assert.assertEquals;

import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.promo.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        server.setFailDirect(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A4: when the main server fails, the data sync goes through the relay. */
    @Test
    public void failingServerIsReachedThroughRelay() throws Exception {
        assertEquals("updated", DataSyncTest.sync(true));
        assertEquals("1700000000", AppState.load().getLastUpdatedTime());
    }

    /** When the relay fails too, the sync reports an error and the next sync asks again. */
    @Test
    public void failingRelayReportsError() throws Exception {
        ApiKeys.redirectUrl = server.getUrl() + "gone.php?redirect=";
        assertEquals("error", DataSyncTest.sync(false));
        // 0 is the default read back, so the failed sync stored no last call time.
        assertEquals(0L, BrowserApp.getPreferences().getLong("last_call_date", 0L));
    }
}
