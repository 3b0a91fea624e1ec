/*
 * Checks that the application object alone, before any screen exists, has a working database, an
 * initialised image loader, settings and an event bus that reaches views. The test saves and
 * counts a TopSite row, then attaches a TTextView to a bare activity and posts theme events on the
 * application's bus, reading back the view's text colour and the process-wide theme state.
 */
package com.evdetra.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import com.evdetra.browser.core.base.TTextView;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.sugar_model.TopSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    /** A1: the manifest's application builds the database, the image loader and the graph, which injects one bus and the settings. */
    @Test
    public void applicationBuildsServicesBeforeAnyScreen() {
        BrowserApp app = (BrowserApp) RuntimeEnvironment.getApplication();

        new TopSite("Example", "https://example.com/").save();
        assertEquals(1, TopSite.count(TopSite.class));
        assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited());
        assertTrue(app.settings.isCookiesEnabled());

        // a view on screen, injected from the graph, hears what is posted on the application's bus
        TTextView view = new TTextView(app);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        // Runs the work posted while the view was attached, so it is in place before the first
        // event is posted.
        shadowOf(Looper.getMainLooper()).idle();
        app.bus.post(new ThemeConfig.ThemeChangedEvent(true));
        // No idling follows the post, so the assertion expects the bus to deliver on the posting
        // thread.
        assertEquals(Color.rgb(220, 220, 220), view.getCurrentTextColor());
        assertTrue(ThemeConfig.CurrentTheme.isNightMode());
        // Posting day mode last leaves the shared theme state in day mode for the tests that run
        // after this one.
        app.bus.post(new ThemeConfig.ThemeChangedEvent(false));
        assertFalse(ThemeConfig.CurrentTheme.isNightMode());
    }
}
