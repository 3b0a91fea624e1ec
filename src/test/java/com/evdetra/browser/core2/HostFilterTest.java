/*
 * Tests request blocking. Two tests open the browser through SyncedBrowser and call the tab's
 * WebViewClient.shouldInterceptRequest directly: a non-null response means blocked, and null means
 * the request goes ahead. The third test sets rule text on the app state, builds a HostFilter and
 * checks isBlocked against URLs that must be blocked and URLs that must pass.
 */
package com.evdetra.browser.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.home.MainActivity;
import com.evdetra.browser.home.setting.SettingActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HostFilterTest {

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

    /** R1: the tab's web client answers requests to ad hosts, of the app's file and of the server, with nothing. */
    @Test
    public void tabAnswersAdRequestsWithAnEmptyPage() throws Exception {
        MainActivity activity = SyncedBrowser.open("https://news.example/story");
        WebView page = activity.getTabManager().getCurrentTab().getWebView();
        WebViewClient client = shadowOf(page).getWebViewClient();

        // A blocked request gets a response whose data stream is already at its end, so read
        // returns -1 at once.
        WebResourceResponse blocked = client.shouldInterceptRequest(page, "https://ads.example.com/banner.js");
        assertNotNull(blocked);
        assertEquals(-1, blocked.getData().read());
        // googlesyndication.com and "adserver" come from the server's rules only.
        assertNotNull(client.shouldInterceptRequest(page, "https://googlesyndication.com/tag.js"));
        assertNotNull(client.shouldInterceptRequest(page, "https://cdn.example/adserver/x.js"));
        // The server allows wikipedia.org, which wins over the app's "/pagead/" rule.
        assertNull(client.shouldInterceptRequest(page, "https://wikipedia.org/pagead/logo.png"));
        // A request to the page's own host that matches no rule passes.
        assertNull(client.shouldInterceptRequest(page, "https://news.example/story.css"));
    }

    /** N9 and R1: with "Ad block" turned off in Settings, the next page loads everything. */
    @Test
    public void adBlockSwitchOffLetsRequestsThroughFromTheNextPage() throws Exception {
        MainActivity activity = SyncedBrowser.open("https://news.example/story");
        WebView page = activity.getTabManager().getCurrentTab().getWebView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertNotNull(client.shouldInterceptRequest(page, "https://ads.example.com/banner.js"));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(activity, SettingActivity.class)).setup().get();
        // The test assumes ad blocking starts on, so one click turns it off.
        settings.findViewById(R.id.ad_block).performClick();
        settings.finish();
        // finish then 100 ms of looper time run the settings screen's closing work before the next
        // page starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The switch is applied when a page starts, so the test calls onPageStarted itself to make
        // the new setting take effect.
        client.onPageStarted(page, "https://news.example/next", null);

        assertNull(client.shouldInterceptRequest(page, "https://ads.example.com/banner.js"));
    }

    /** Which URLs the rules of each kind block, and that allow rules win. */
    @Test
    public void ruleKindsBlockAndAllowRulesWin() throws Exception {
        // The rule text as these assertions read it: each line has a tag in braces followed by
        // entries separated by whitespace, and # starts a note that runs to the end of the line.
        // {#} blocks hosts, {$} allows hosts, {##} blocks URL parts, {$$} allows URL parts, {#!}
        // blocks by regex and {$!} allows by regex. A line that starts with # is ignored, and so
        // is the unknown tag {?}.
        BrowserApp.getAppState().setAdblockRules("# server rules\n"
                + "{#}\tblock.test  track.test pix.test   # trailing note.test\n"
                + "#{#} hidden.test\n"
                + "{$} open.block.test\n"
                + "{##} /ads/\n"
                + "{$$} /ads/keep\n"
                + "{#!} https?://cdn[0-9]+\\.media\\.test/.*\n"
                + "{$!} https?://cdn7\\.media\\.test/.*\n"
                + "{?} unknown.test\n");
        // The filter is built after the rules are set, and isBlocked is called only after
        // SyncedBrowser.drainIo returns.
        HostFilter filter = new HostFilter(RuntimeEnvironment.getApplication());
        SyncedBrowser.drainIo();

        for (String url : new String[]{"https://block.test/a.js", "http://www.block.test/", "https://track.test",
                "https://pix.test/p.gif", "https://site.test/ads/banner.js", "https://cdn1.media.test/a.js",
                "https://doubleclick.net/x"}) {
            assertTrue(url, filter.isBlocked(url));
        }
        for (String url : new String[]{"https://sub.block.test/", "https://open.block.test/ads/x",
                "https://site.test/ads/keep.js", "https://cdn7.media.test/a.js", "https://cdn1.media.test",
                "https://note.test/", "https://hidden.test/", "https://unknown.test/", "https://bad^host/ads/",
                null}) {
            // String.valueOf turns the null entry into the message "null".
            assertFalse(String.valueOf(url), filter.isBlocked(url));
        }
    }
}
