/*
 * Splash screen checks that start the activity exactly as the launcher would, by resolving the
 * manifest's MAIN/LAUNCHER entry for the app's package. One test follows the normal path: version
 * text, a completed sync and the hand-over to MainActivity. The other makes both the backend and
 * its relay fail and checks that the splash still moves on and shows a toast. The local backend is
 * started fresh for each test and stopped afterwards.
 */
package com.evdetra.browser.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.AppConstants;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.R;
import com.evdetra.browser.network2.ApiKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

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

    /** Starts the launcher activity of the manifest and waits until it has started the next screen. */
    private SplashActivity launch() throws Exception {
        // Restricting to the app's own package keeps other launcher activities out of the query.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        // Confirms the manifest's launcher is the splash before driving it.
        assertEquals(SplashActivity.class.getName(), name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                launch.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
        // The splash finishes only after it has started the next screen, so waiting for
        // isFinishing means that Intent is ready to read.
        Idle.until(() -> splash.isFinishing());
        return splash;
    }

    /** A2: the splash shows the version from the version code digits, syncs once and opens the browser. */
    @Test
    public void splashShowsVersionSyncsAndOpensBrowser() throws Exception {
        SplashActivity splash = launch();

        String digits = String.valueOf(AppConstants.versionCode);
        // Since Java 8, split("") yields one string per character with no leading empty entry. A
        // versionCode of 123 therefore shows "Version: 1.2.3".
        assertEquals("Version: " + String.join(".", digits.split("")),
                ((TextView) splash.findViewById(R.id.textVersion)).getText().toString());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the sync stored the server's data
        assertTrue(com.evdetra.browser.BrowserApp.getPreferences().getLong("last_call_date", 0L) > 0);
    }

    /** A2: when the server and its relay both fail, twice, the splash still moves on, with a notice. */
    @Test
    public void splashMovesOnWithNoticeWhenTheServerCannotBeReached() throws Exception {
        // The direct backend call fails.
        server.setFailDirect(true);
        // The relay is pointed at a path the backend does not serve, so the fallback fails as
        // well.
        ApiKeys.redirectUrl = server.getUrl() + "no-relay.php?redirect=";

        SplashActivity splash = launch();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Unable to connect to the internet", ShadowToast.getTextOfLatestToast());
    }
}
