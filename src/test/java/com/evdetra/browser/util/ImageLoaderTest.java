/*
 * Checks, under Robolectric and against a local backend started fresh for each test, that loading
 * a page's favicon into an ImageView ends with a bitmap drawn, with the icon URL kept in IconModel
 * for the site's domain, and with later IconFetcher calls for that domain answered from the kept
 * URL, without the network.
 */
package com.evdetra.browser.util;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.Idle;
import com.evdetra.browser.sugar_model.IconModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so a test's server does not outlive it.
        server.stop();
    }

    /** S1: a site's icon is looked up, kept for its domain and drawn into the view. */
    @Test
    public void faviconIsLookedUpKeptAndShown() throws Exception {
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        BrowserApp.getImageLoader().loadFavicon(view, "https://www.example.com/news?id=1&p=2");

        // Waits for the load to finish, which shows as a BitmapDrawable set on the view.
        Idle.until(() -> view.getDrawable() instanceof BitmapDrawable);
        String icon = server.getUrl() + "assets/icons/www.example.com.png";
        assertEquals(icon, IconModel.getIcon("https://example.com/"));

        // another page of the same site takes the kept icon at once, with the lookup service gone
        server.stop();
        // A one-element array lets the anonymous callback hand its result back to the test.
        final String[] found = new String[1];
        IconFetcher.fetchIcon("http://example.com/other", new IconFetcher.IconCallback() {
            @Override
            public void onIconFound(String iconUrl) {
                found[0] = iconUrl;
            }
        });
        // Checked right after fetchIcon returns, so the kept icon must be delivered before the
        // call ends; null means it was not.
        assertEquals(icon, found[0]);
    }
}
