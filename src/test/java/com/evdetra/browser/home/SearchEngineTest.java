/*
 * Search engine choice is checked from both places it can be made: the home screen's logo dialog
 * and the Advanced settings screen. In both tests the engine list is filled asynchronously from
 * the local backend, so the tests wait until six rows exist before clicking one. Each pick must
 * change the open MainActivity's current engine and the stored settings, where the engine name
 * serves as its id.
 */
package com.evdetra.browser.home;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.home.setting.SettingAdvancedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineTest {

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

    /** D1: the logo lists the server's engines; a pick becomes the current engine and is saved. */
    @Test
    public void pickEngineFromLogo() throws Exception {
        // afterSplash brings up the main screen as it appears once the splash has handed over.
        MainActivity activity = Launch.afterSplash(null).get();
        activity.findViewById(R.id.homeSearchLogo).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        // The engine list arrives from the backend after the dialog opens, so clicking earlier
        // could hit a missing row.
        Idle.until(() -> list.getChildCount() == 6);
        assertEquals("Bing", ((TextView) list.getChildAt(1).findViewById(R.id.textName)).getText().toString());
        list.getChildAt(1).performClick();
        // The dialog dismisses itself on a pick. Waiting for that ensures the choice has been
        // applied before it is read.
        Idle.until(() -> !dialog.isShowing());
        assertEquals("Bing", activity.getEngine().getName());
        // The saved id is the engine's name, as the equal strings here show.
        assertEquals("Bing", activity.settings.getSearchEngineId());
    }

    /** D7: an engine picked in Advanced settings is applied to the open browser screen. */
    @Test
    public void engineChangeFromSettings() throws Exception {
        MainActivity activity = Launch.afterSplash(null).get();
        // A separate settings screen is built alongside the already running MainActivity, which
        // must still receive the change.
        SettingAdvancedActivity settings = Robolectric.buildActivity(SettingAdvancedActivity.class).setup().get();
        settings.findViewById(R.id.se_select).performClick();
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        Idle.until(() -> list.getChildCount() == 6);
        // Row index 3 is expected to be Yahoo. No wait follows, so the pick must reach the open
        // activity at once.
        list.getChildAt(3).performClick();
        assertEquals("Yahoo", activity.getEngine().getName());
        assertEquals("Yahoo", activity.settings.getSearchEngineId());
    }
}
