/*
 * Checks that the per-site ad rules kept in the app state decide two things: which layer wraps
 * full-screen video, and what BlockRules.checkUrl returns for an address. Each test gets a backend
 * server started before it. After the test, open menus are closed before that server stops.
 */
package com.evdetra.browser.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.model.BlockRules;
import com.evdetra.browser.player.PlayerContainerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** R2: the server's per-site ad rules (site_ads) decide where full-screen video gets the ad overlay. */
@RunWith(RobolectricTestRunner.class)
public class SiteAdRulesTest {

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

    @Test
    public void videoOnASiteTheServerBlocksGetsNoAdOverlay() throws Exception {
        // Opens the browser on the blocked host only after the splash has loaded the server's
        // rules. The tab's chrome client therefore already works with them.
        MainActivity activity = SyncedBrowser.open("https://www.netflix.com/watch/1");
        WebView page = activity.getTabManager().getCurrentTab().getWebView();
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

        // On the blocked host the custom view ends up inside a PlayerContainerView, the decor's
        // topmost child. It is hidden again so the next show starts from a window without it.
        chrome.onShowCustomView(new FrameLayout(activity), () -> { });
        assertTrue(top(decor) instanceof PlayerContainerView);
        chrome.onHideCustomView();

        // Same tab and the same chrome client, now on the allowed host. Here the topmost decor
        // child is a LinearLayout instead of the plain player container.
        activity.getTabManager().getCurrentTab().loadUrl("https://www.youtube.com/watch?v=1");
        chrome.onShowCustomView(new FrameLayout(activity), () -> { });
        assertTrue(top(decor) instanceof LinearLayout);
    }

    @Test
    public void blockListWinsAndHostsMatchByPart() throws Exception {
        // Sets the rules directly rather than through the server. checkUrl reads whatever the app
        // state holds at call time.
        BrowserApp.getAppState().setSiteAdRules(BlockRules.parse(new JSONObject(
                "{\"allow\": [\"youtube.com\"], \"block\": [\"netflix.com\"]}")));

        // checkUrl returns 0 for a blocked host, 1 for an allowed one and 2 for a host on neither
        // list. A subdomain matches its listed domain.
        assertEquals(0, BlockRules.checkUrl("https://www.netflix.com/title/1"));
        // This host ends in the allowed name but contains the blocked name as a part, and it still
        // gets 0, so the block list wins.
        assertEquals(0, BlockRules.checkUrl("https://netflix.com.youtube.com/"));
        assertEquals(1, BlockRules.checkUrl("https://m.youtube.com/watch?v=1"));
        assertEquals(2, BlockRules.checkUrl("https://news.example/"));
        // An address whose host cannot be read gets 0, the same verdict as a blocked one.
        assertEquals(0, BlockRules.checkUrl("https://bad^host/"));
    }

    /**
     * The child added last to the decor is the one drawn above the others.
     */
    private static View top(ViewGroup decor) {
        return decor.getChildAt(decor.getChildCount() - 1);
    }
}
