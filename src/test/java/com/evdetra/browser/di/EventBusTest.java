/*
 * Checks that a request made on the history screen reaches the browser screen through the shared
 * app bus. It also checks that the request stops arriving once that screen is destroyed. A backend
 * server runs for each test, and menus are closed before it stops.
 */
package com.evdetra.browser.di;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.home.history.HistoryActivity;
import com.evdetra.browser.sugar_model.History;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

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

    private static void tapFirstHistoryRow() throws Exception {
        // A second screen, built and resumed on its own. Its rows are filled in later, so the
        // helper waits until row 0 has a view holder before clicking it.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        Idle.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Delivers what the click posted, so the browser screen has handled the request before the
        // helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** S4: a request posted on another screen reaches the browser screen over the one app bus, until that screen is closed. */
    @Test
    public void requestFromHistoryOpensTabOnBrowserScreen() throws Exception {
        // One saved entry, so the history list has a first row that points at this address.
        new History("Example", "https://example.com/").save();
        ActivityController<MainActivity> main = Launch.browser(Launch.browserIntent(null));
        // Normal (non-incognito) tabs before the tap. The request must add exactly one.
        int tabs = main.get().getTabManager().getTabCount(false);

        tapFirstHistoryRow();
        Idle.until(() -> main.get().getTabManager().getTabCount(false) == tabs + 1);
        // The new tab is current and its WebView was told to load the history entry's address.
        assertEquals("https://example.com/", shadowOf(main.get().getTabManager().getCurrentTab().getWebView()).getLastLoadedUrl());

        // After destroy the screen no longer takes requests from the bus. A second tap must
        // therefore leave its tab count where the teardown left it.
        main.pause().stop().destroy();
        int left = main.get().getTabManager().getTabCount(false);
        tapFirstHistoryRow();
        assertEquals(left, main.get().getTabManager().getTabCount(false));
    }
}
