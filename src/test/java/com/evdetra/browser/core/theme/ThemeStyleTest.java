/*
 * Switches night mode from the browser menu and checks the status bar colour, the light-status
 * flag, the search bar background and a home title's text colour. It also checks that a settings
 * screen opened in night mode gets the dark bar and a dim layer over its content. A settings
 * screen destroyed while night mode is on must keep its dark title bar after day mode returns,
 * which shows that a destroyed screen's views stop hearing the bus. tearDown resets the
 * process-wide theme state even when an assertion fails.
 */
package com.evdetra.browser.core.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.R;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.home.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeStyleTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        BrowserMenu.closeAll();
        server.stop();
        // the theme state lives as long as the process: leave it in day mode even when the test fails
        ThemeConfig.CurrentTheme.onThemeChanged(new ThemeConfig.ThemeChangedEvent(false));
    }

    private static boolean lightStatusBar(Activity activity) {
        // The flag set means the bar is drawn for dark icons, which is the day look; night mode
        // clears it.
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    /** S2: night mode darkens the status bar, the themed views and every screen opened after it; day mode restores them. */
    @Test
    public void nightAndDayRestyleBarsAndViews() throws Exception {
        MainActivity main = BrowserMenu.start(null);
        // The id is searched inside searchResultFrame, so this is that frame's address bar and not
        // another view with the same id.
        View searchBar = main.findViewById(R.id.searchResultFrame).findViewById(R.id.layoutContainerAddress);
        TextView buzzTitle = (TextView) main.findViewById(R.id.homeSearchBuzz).findViewById(R.id.textTitle);

        // The same button switches night mode on here and back off at the second tap below.
        BrowserMenu.tap(main, R.id.buttonNightMode);
        assertEquals(Color.rgb(20, 20, 20), main.getWindow().getStatusBarColor());
        assertFalse(lightStatusBar(main));
        assertEquals(ContextCompat.getColor(main, R.color.search_bar_bg_dark), ((ColorDrawable) searchBar.getBackground()).getColor());
        assertEquals(Color.rgb(220, 220, 220), buzzTitle.getCurrentTextColor());

        // This settings screen is recorded through controller, then destroyed while night mode is
        // still on, so its title bar's last colour is the night one.
        ActivityController<SettingActivity> closed = BrowserMenu.controller(SettingActivity.class, BrowserMenu.tap(main, R.id.buttonSetting));
        View closedBar = closed.get().findViewById(R.id.titleBar);
        closed.pause().stop().destroy();
        // open records this second screen too, so closeAll tears it down in tearDown.
        SettingActivity settings = BrowserMenu.open(SettingActivity.class, BrowserMenu.tap(main, R.id.buttonSetting));
        assertEquals(Color.rgb(20, 20, 20), settings.getWindow().getStatusBarColor());
        ViewGroup content = settings.findViewById(android.R.id.content);
        // The dim layer is expected as the last child of the content view, and its colour is
        // compared verbatim.
        View dim = content.getChildAt(content.getChildCount() - 1);
        assertEquals(Color.parseColor("#60000000"), ((ColorDrawable) dim.getBackground()).getColor());

        BrowserMenu.tap(main, R.id.buttonNightMode);
        // Day mode goes back to the theme's colorPrimaryDark rather than a fixed colour.
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimaryDark), main.getWindow().getStatusBarColor());
        assertTrue(lightStatusBar(main));
        assertEquals(ContextCompat.getColor(main, R.color.search_bar_bg_light), ((ColorDrawable) searchBar.getBackground()).getColor());
        assertEquals(Color.rgb(50, 50, 50), buzzTitle.getCurrentTextColor());
        // a closed screen's views are off the bus: day mode leaves them as they were
        assertEquals(Color.BLACK, ((ColorDrawable) closedBar.getBackground()).getColor());
    }
}
