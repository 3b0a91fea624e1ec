/*
 * Drives DataSync.sync against a local backend and checks what it reports and what it stores: the
 * saved AppState, the Recommend and TopSite rows and the SponsorModel apps. The sync helper turns
 * the three callbacks into one string and waits until one of them fires, so each test reads a
 * single outcome. The tests steer which path a sync takes by stopping the server, forcing the sync
 * or resetting the "last_call_date" preference that holds the once-a-day rule.
 */
package com.evdetra.browser.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.Idle;
import com.evdetra.browser.model.SponsorModel;
import com.evdetra.browser.promo.AppState;
import com.evdetra.browser.sugar_model.Recommend;
import com.evdetra.browser.sugar_model.TopSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs DataSync.sync and returns what it reported: "updated", "not updated" or "error". */
    static String sync(boolean force) throws Exception {
        // A one-element array lets the anonymous callback set the value this method returns; it
        // stays null, and the wait goes on, until a callback fires.
        final String[] outcome = new String[1];
        DataSync.sync(force, new DataSync.SyncCallback() {
            @Override
            public void onUpdated() {
                outcome[0] = "updated";
            }

            @Override
            public void onNotUpdated() {
                outcome[0] = "not updated";
            }

            @Override
            public void onError() {
                outcome[0] = "error";
            }
        });
        Idle.until(() -> outcome[0] != null);
        return outcome[0];
    }

    /** A3: a first sync stores the server data, the recommended sites, the seeded top sites and the sponsor apps. */
    @Test
    public void firstSyncStoresServerData() throws Exception {
        assertEquals("updated", sync(false));

        AppState saved = AppState.load();
        assertEquals("1700000000", saved.getLastUpdatedTime());
        assertEquals("weather tomorrow", saved.getBuzzWords().get(0));
        assertEquals("YouTube", saved.getHotSites().get(0).getName());
        assertEquals("IMDb", saved.getSearchSites().get(0).getName());
        assertEquals(5, saved.getRatingInterval());
        assertEquals(8, Recommend.count(Recommend.class));
        assertEquals(4, TopSite.count(TopSite.class));
        assertEquals(3, SponsorModel.getInstance().apps.size());
    }

    /** Within a day no request is made; forcing asks again, replaces the recommended sites and keeps the user's top sites. */
    @Test
    public void onceADayUnlessForced() throws Exception {
        assertEquals("updated", sync(false));
        // Deleting one seeded top site plays the part of a user's change, which a later forced
        // sync must keep.
        TopSite.listAll(TopSite.class).get(0).delete();
        // With the server stopped, a "not updated" shows the second sync made no request at all.
        server.stop();
        assertEquals("not updated", sync(false));

        server = Backend.start();
        assertEquals("updated", sync(true));
        // The recommended sites are replaced, still 8, while the top sites stay at the user's 3
        // instead of being seeded back to 4.
        assertEquals(8, Recommend.count(Recommend.class));
        assertEquals(3, TopSite.count(TopSite.class));
    }

    /** After a day, a server with nothing newer answers result false: only the sponsor apps are stored. */
    @Test
    public void nothingNewerStoresOnlyTheApps() throws Exception {
        assertEquals("updated", sync(false));
        // A last call time of 0 makes a day look elapsed, so the next unforced sync asks the
        // server.
        BrowserApp.getPreferences().putLong("last_call_date", 0L);
        // Clearing the recommended sites and the sponsor apps shows which of them this sync writes
        // back.
        Recommend.deleteAll(Recommend.class);
        SponsorModel.setInstance(new SponsorModel());

        assertEquals("not updated", sync(false));
        assertEquals(3, SponsorModel.getInstance().apps.size());
        assertEquals(0, Recommend.count(Recommend.class));
        // Even with nothing newer the sync records the time of its call, here within a minute of
        // now.
        assertTrue(System.currentTimeMillis() - BrowserApp.getPreferences().getLong("last_call_date", 0L) < 60000L);
    }

    /** A reply that is not the data object (here a JSON array) reports an error. */
    @Test
    public void replyThatIsNotDataReportsError() throws Exception {
        // The suggest endpoint answers with a JSON array; forcing skips the daily check so the
        // request is really made.
        ApiKeys.dataUrl = server.getUrl() + "suggest?q=";
        assertEquals("error", sync(true));
    }
}
