/*
 * Checks that a tab runs a hide script when a page of a host with hide rules finishes loading.
 * Each test starts the backend server and opens the browser on a URL through SyncedBrowser. It
 * then calls the WebView client's onPageFinished by hand and reads the last JavaScript the shadow
 * WebView recorded as evaluated.
 */
package com.evdetra.browser.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdetra.browser.Backend;
import com.evdetra.browser.core2.SyncedBrowser;
import com.evdetra.browser.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

/**
 * R3 and R4: when a page of a host with hide rules (the server's rules after "#{##}") finishes,
 * the tab runs a script that hides those elements.
 */
@RunWith(RobolectricTestRunner.class)
public class HideRulesManagerTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void finishedPageOfARuleHostRunsTheHideScript() throws Exception {
        MainActivity activity = SyncedBrowser.open("https://news.example/story");
        WebView page = activity.getTabManager().getCurrentTab().getWebView();

        shadowOf(page).getWebViewClient().onPageFinished(page, "https://news.example/story");

        String script = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script.contains("document.getElementById(\"top-ad\").style.display=\"none\";"));
        assertTrue(script.contains("list = document.getElementsByClassName(\"sponsor\");"));
        assertTrue(script.contains("list[1].style.display = \"none\";"));
        assertTrue(script.contains("list = document.getElementsByTagName(\"iframe\");"));
        // The first and last index match only if "var list" appears exactly once, so only the
        // first list-based rule declares the variable and every later rule reuses it.
        assertEquals(script.indexOf("var list"), script.lastIndexOf("var list"));
    }

    @Test
    public void onlyTheRuleHostItselfIsTouchedAndNoPageDumpInReleaseBuilds() throws Exception {
        MainActivity activity = SyncedBrowser.open("https://sub.news.example/story");
        WebView page = activity.getTabManager().getCurrentTab().getWebView();
        WebViewClient client = shadowOf(page).getWebViewClient();

        client.onPageFinished(page, "https://sub.news.example/story");
        client.onPageFinished(page, "https://other.example/news.example");
        // Neither a subdomain nor a path that merely contains the host name triggers a script, so
        // no JavaScript has been evaluated yet.
        assertNull(shadowOf(page).getLastEvaluatedJavascript());

        client.onPageFinished(page, "https://www.news.example/");
        String script = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script.contains("top-ad"));
        // R4: the page-HTML dump and its bridge exist for debug builds only.
        assertFalse(script.contains("HtmlViewer"));
        assertNull(shadowOf(page).getJavascriptInterface("HtmlViewer"));
        // Even a direct call to the bridge must log nothing under the --HTML-- tag, so the dump is
        // off in the bridge itself and not only left unregistered.
        new HtmlViewerBridge(activity).showHTML("<html>secret</html>");
        assertTrue(ShadowLog.getLogsForTag("--HTML--").isEmpty());
    }
}
