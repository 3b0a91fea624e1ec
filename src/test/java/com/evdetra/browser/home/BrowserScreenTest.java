/*
 * Walks through the browser screen's jobs one test at a time: start, links from other apps, the
 * panic trigger, cookies, network state, page loading, navigation, the menu, the back key, pop-ups
 * and local files. It then checks the rules those jobs rest on. Page loads are faked by calling
 * the WebView's client and chrome client directly in the order a real load reports them. The
 * WebView shadow is swapped for one that keeps the network state. Each test starts one screen
 * through BrowserScreen.start, and teardown closes it before stopping the backend server.
 */
package com.evdetra.browser.home;

import static com.evdetra.browser.home.BrowserScreen.loaded;
import static com.evdetra.browser.home.BrowserScreen.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.R;
import com.evdetra.browser.app.controller.FindActionListener;
import com.evdetra.browser.app.controller.TabManager;
import com.evdetra.browser.cleaner.ExitAnimationActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserScreenTest.NetworkShadowWebView.class)
public class BrowserScreenTest {

    /**
     * Addresses that tabs are told to load; only the backend server is started for these tests.
     */
    private static final String PAGE = "http://example.com/a";
    private static final String PAGE_2 = "http://example.com/b";

    /** A WebView that also records the network state it was told (Robolectric's own drops it). */
    @Implements(WebView.class)
    public static class NetworkShadowWebView extends ShadowWebView {
        /**
         * True until a setNetworkAvailable call says otherwise, so a test can tell a missed
         * broadcast from a delivered one.
         */
        boolean networkAvailable = true;

        @Implementation
        protected void setNetworkAvailable(boolean networkUp) {
            networkAvailable = networkUp;
        }
    }

    private BackendServer server;
    /**
     * The screen the current test started, set by start and closed in tearDown.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        // A destroyed screen takes its views off the window, so its timers cannot reach the next test.
        if (controller != null) {
            controller.close();
        }
        server.stop();
    }

    /** The browser screen as the manifest starts it, with a VIEW intent for url (null: a plain start). */
    private MainActivity start(String url) throws Exception {
        // Also records the controller in BrowserScreen's static list.
        controller = BrowserScreen.start(url);
        return controller.get();
    }

    // ---- helpers: the screen's views, and a page load as the WebView reports it ----

    private static <T extends View> T view(HomeActivity activity, int parent, int id) {
        // Looks the child up under the given parent, since some ids occur in more than one bar.
        return activity.findViewById(parent).findViewById(id);
    }

    private static void click(HomeActivity activity, int parent, int id) {
        view(activity, parent, id).performClick();
        // Lets the click's posted work run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebViewClient client(FindActionListener tab) {
        return shadowOf(tab.getWebView()).getWebViewClient();
    }

    private static WebChromeClient chrome(FindActionListener tab) {
        return shadowOf(tab.getWebView()).getWebChromeClient();
    }

    /** The WebView goes to url: it enters its history and reports start, history and finish. */
    private static void visit(FindActionListener tab, String url) {
        WebView webView = tab.getWebView();
        shadowOf(webView).pushEntryToHistory(url);
        client(tab).onPageStarted(webView, url, null);
        client(tab).doUpdateVisitedHistory(webView, url, false);
        client(tab).onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- one test per job ----

    /** B1: the screen builds its parts and shows the first tab on the home layout. */
    @Test
    public void browserScreenOpensOnTheHomeLayoutWithOneTab() throws Exception {
        MainActivity activity = start(null);

        FindActionListener tab = tab(activity);
        // The tab's WebView is placed inside the view with id webView.
        assertSame(activity.findViewById(R.id.webView), tab.getWebView().getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHomeScreen).getVisibility());
        assertEquals("", BrowserScreen.address(activity));
        // The tab-count button shows 1, and with no history both arrows are disabled.
        assertEquals("1", ((TextView) view(activity, R.id.toolBar, R.id.buttonMultiWindow)).getText().toString());
        assertFalse(view(activity, R.id.toolBar, R.id.buttonBackward).isEnabled());
        assertFalse(view(activity, R.id.toolBar, R.id.buttonForward).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.slideMenu).getVisibility());
    }

    /** B2: a VIEW intent at start, and one sent to the running screen, each load in a tab. */
    @Test
    public void linksFromOtherAppsOpenInTabs() throws Exception {
        MainActivity activity = start(PAGE);
        assertEquals(PAGE, loaded(tab(activity).getWebView()));
        assertEquals(PAGE, BrowserScreen.address(activity));

        FindActionListener first = tab(activity);
        // A second link sent to the screen while it runs opens a new tab instead of replacing the
        // first.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE_2)));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(first, tab(activity));
        assertEquals(PAGE_2, loaded(tab(activity).getWebView()));
        assertEquals(2, activity.getTabManager().getTabCount(false));
        assertEquals(PAGE_2, BrowserScreen.address(activity));
    }

    /** B3: the panic trigger closes every tab, drops the kept tabs and ends the process with 1. */
    @Test
    public void panicTriggerWipesTabsThenExits() throws Exception {
        MainActivity activity = start(PAGE);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE_2)));
        // Pausing saves the open tabs to a file, written in the background, hence the wait.
        // Resuming puts the screen back in front for the trigger.
        controller.pause();
        File kept = new File(activity.getFilesDir(), TabManager.SAVED_TABS_FILE);
        Idle.until(kept::exists);
        controller.resume();
        WebView shown = tab(activity).getWebView();

        // ExitCatcher returns the status the code tried to exit with while the trigger intent was
        // handled.
        Integer status = ExitCatcher.exitStatusOf(() ->
                controller.newIntent(new Intent("info.guardianproject.panic.action.TRIGGER")));

        assertEquals(Integer.valueOf(1), status);
        // Before exiting, every tab is closed, the shown WebView is destroyed and the saved-tabs
        // file is deleted.
        assertFalse(activity.getTabManager().hasOpenTabs());
        assertNull(activity.getTabManager().getCurrentTab());
        assertTrue(shadowOf(shown).wasDestroyCalled());
        assertFalse(kept.exists());
    }

    /** B4: each resume sets cookie acceptance from the user setting. */
    @Test
    public void cookiePolicyFollowsTheSettingOnResume() throws Exception {
        start(null);
        // Cookies start accepted. The policy is applied on resume, possibly later, so the test
        // polls.
        Idle.until(() -> CookieManager.getInstance().acceptCookie());

        // commit writes the setting synchronously, so the next resume reads false.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("cookies", false).commit();
        controller.pause().resume();

        Idle.until(() -> !CookieManager.getInstance().acceptCookie());
    }

    /** B5: while the screen is resumed, connectivity changes reach every tab's WebView. */
    @Test
    public void tabsFollowTheNetworkState() throws Exception {
        MainActivity activity = start(PAGE);
        NetworkShadowWebView webView = (NetworkShadowWebView) shadowOf(tab(activity).getWebView());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network plus the connectivity broadcast must reach the WebView as unavailable.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(webView.networkAvailable);

        // A connected Wi-Fi network turns the WebView's state back to available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.networkAvailable);

        // paused, the screen no longer listens
        controller.pause();
        // While paused the screen has no receiver, so the WebView keeps the last state it was
        // told.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.networkAvailable);
    }

    /** B6: while a page loads the bar shows its title (or "Untitled"), the progress strip and stop; then its address. */
    @Test
    public void pageLoadShowsTitleProgressAndStopThenTheAddress() throws Exception {
        MainActivity activity = start(null);
        FindActionListener tab = tab(activity);
        WebView webView = tab.getWebView();

        // At the start of a load the bar shows the untitled label and the home layout hides. The
        // loading strip and the refresh/stop button appear, and the QR button goes away.
        client(tab).onPageStarted(webView, PAGE, null);
        assertEquals(activity.getString(R.string.untitled), BrowserScreen.address(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutHomeScreen).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.addressBar, R.id.buttonRefresh).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.addressBar, R.id.buttonQrRead).getVisibility());

        // A received title replaces the untitled label while loading goes on.
        chrome(tab).onReceivedTitle(webView, "Example page");
        chrome(tab).onProgressChanged(webView, 60);
        assertEquals("Example page", BrowserScreen.address(activity));

        // When the load finishes the bar shows the address again; the loading strip hides later,
        // so the test polls.
        client(tab).onPageFinished(webView, PAGE);
        assertEquals(PAGE, BrowserScreen.address(activity));
        Idle.until(() -> activity.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
    }

    /** B7: the address-bar button stops a loading page, and reloads a loaded one. */
    @Test
    public void refreshButtonStopsThenReloads() throws Exception {
        MainActivity activity = start(PAGE);
        FindActionListener tab = tab(activity);
        // Only reports a start, so the tab counts as loading.
        client(tab).onPageStarted(tab.getWebView(), PAGE, null);
        assertTrue(tab.isLoading());

        // While loading, the button stops the load and shows the address, with no reload.
        click(activity, R.id.addressBar, R.id.buttonRefresh);
        assertFalse(tab.isLoading());
        assertEquals(PAGE, BrowserScreen.address(activity));
        assertEquals(0, shadowOf(tab.getWebView()).getReloadInvocations());

        // Once the page is no longer loading, the same button reloads it.
        click(activity, R.id.addressBar, R.id.buttonRefresh);
        assertEquals(1, shadowOf(tab.getWebView()).getReloadInvocations());
    }

    /** B8: the toolbar's back button goes back and its forward button forward, each enabled when it can. */
    @Test
    public void toolbarBackAndForwardMoveThroughThePageHistory() throws Exception {
        MainActivity activity = start(PAGE);
        FindActionListener tab = tab(activity);
        WebView webView = tab.getWebView();
        visit(tab, PAGE);
        // A second page in the same tab, so the history has one entry to go back to.
        activity.loadUrl(PAGE_2);
        visit(tab, PAGE_2);
        assertTrue(view(activity, R.id.toolBar, R.id.buttonBackward).isEnabled());
        assertFalse(view(activity, R.id.toolBar, R.id.buttonForward).isEnabled());

        click(activity, R.id.toolBar, R.id.buttonBackward);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(0, shadowOf(webView).getGoForwardInvocations());
        // The shadow's goBack moves the history but reports nothing, so the test sends the history
        // update the WebView would.
        client(tab).doUpdateVisitedHistory(webView, PAGE, false);
        assertEquals(PAGE, BrowserScreen.address(activity));
        // On the first entry back is disabled and forward is enabled.
        assertFalse(view(activity, R.id.toolBar, R.id.buttonBackward).isEnabled());
        assertTrue(view(activity, R.id.toolBar, R.id.buttonForward).isEnabled());

        click(activity, R.id.toolBar, R.id.buttonForward);
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        // getUrl follows the shadow's history index after goForward.
        assertEquals(PAGE_2, webView.getUrl());
    }

    /** B9: Home leaves the page for a new tab on the blank home page. */
    @Test
    public void homeButtonOpensTheHomePageInANewTab() throws Exception {
        MainActivity activity = start(PAGE);
        FindActionListener page = tab(activity);
        visit(page, PAGE);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutHomeScreen).getVisibility());

        // Home opens a new tab instead of reusing the page's tab. The wait covers the new tab's
        // load call, which comes later.
        click(activity, R.id.toolBar, R.id.buttonHome);
        Idle.until(() -> loaded(tab(activity).getWebView()) != null);

        assertNotSame(page, tab(activity));
        assertTrue(tab(activity).isHome());
        assertEquals(2, activity.getTabManager().getTabCount(false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutHomeScreen).getVisibility());
        // The new tab shows the home layout with an empty bar, and the tab counter reads 2.
        assertEquals("", BrowserScreen.address(activity));
        assertEquals("2", ((TextView) view(activity, R.id.toolBar, R.id.buttonMultiWindow)).getText().toString());
    }

    /** B10: the menu button opens the menu with labels for the current page; the button or the backdrop closes it. */
    @Test
    public void menuOpensWithPageStatesAndCloses() throws Exception {
        MainActivity activity = start(PAGE);
        visit(tab(activity), PAGE);
        View menu = activity.findViewById(R.id.slideMenu);

        click(activity, R.id.toolBar, R.id.buttonMenu);
        // 300 ms lets the menu's slide animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(View.VISIBLE, menu.getVisibility());
        TextView desktop = menu.findViewById(R.id.buttonDesktop);
        assertTrue(desktop.isEnabled());
        // With a page loaded the desktop entry is enabled and offers desktop mode. The page is not
        // bookmarked, so the bookmark entry offers to add it.
        assertEquals("Desktop mode", desktop.getText().toString());
        assertEquals("Add bookmark", ((TextView) menu.findViewById(R.id.buttonAddBookmark)).getText().toString());

        click(activity, R.id.toolBar, R.id.buttonMenu);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(View.GONE, menu.getVisibility());

        click(activity, R.id.toolBar, R.id.buttonMenu);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // A click on the menu's backdrop closes it as the button does.
        menu.findViewById(R.id.slidingMenu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(View.GONE, menu.getVisibility());
    }

    /** B11: back goes back in the page, then asks once, then exits. */
    @Test
    public void backKeyGoesBackThenAsksThenExits() throws Exception {
        MainActivity activity = start(PAGE);
        FindActionListener tab = tab(activity);
        visit(tab, PAGE);
        activity.loadUrl(PAGE_2);
        visit(tab, PAGE_2);

        // With page history, back goes back in the page.
        activity.onBackPressed();
        assertEquals(1, shadowOf(tab.getWebView()).getGoBackInvocations());

        // With no page history left, the first back only shows a toast and does not finish.
        activity.onBackPressed();
        assertEquals("Please click BACK to exit again", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Dialog before = ShadowDialog.getLatestDialog();
        // The second back asks for a rating before exiting. Declining starts the exit animation
        // screen.
        activity.onBackPressed();
        // the exit asks for a rating first (every time, with the default rating interval of 1)
        MaterialDialog rating = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, rating);
        rating.getActionButton(DialogAction.NEGATIVE).performClick();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitAnimationActivity.class.getName(), exit.getComponent().getClassName());
    }

    /** B12: a page's pop-up window gets a new tab whose WebView is handed back to the page. */
    @Test
    public void popUpWindowOpensInANewTab() throws Exception {
        MainActivity activity = start(PAGE);
        FindActionListener opener = tab(activity);
        // The transport the page would pass to receive the pop-up's WebView.
        WebView.WebViewTransport transport = opener.getWebView().new WebViewTransport();
        final boolean[] sent = {false};
        // The handler only notes that the message was sent, which is how the page learns the
        // WebView is ready.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent[0] = true;
            }
        }, 0, transport);

        // Returning true means the screen accepts the pop-up.
        assertTrue(chrome(opener).onCreateWindow(opener.getWebView(), false, true, message));
        shadowOf(Looper.getMainLooper()).idle();

        FindActionListener popUp = tab(activity);
        assertNotSame(opener, popUp);
        assertEquals(2, activity.getTabManager().getTabCount(false));
        // The new tab's WebView is the one placed in the transport, and the message was sent.
        assertSame(popUp.getWebView(), transport.getWebView());
        assertTrue(sent[0]);
    }

    /** B13: a local file is kept back behind a warning; Open loads it. */
    @Test
    public void localFileAsksBeforeLoading() throws Exception {
        MainActivity activity = start(PAGE);
        FindActionListener tab = tab(activity);
        String file = "file:///sdcard/page.html";

        // The client keeps the file: link from loading and shows a warning dialog instead.
        assertTrue(client(tab).shouldOverrideUrlLoading(tab.getWebView(), file));
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        // Nothing new loads while the dialog is open.
        assertEquals(PAGE, loaded(tab.getWebView()));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file, loaded(tab.getWebView()));
    }
    // ---- the rules the jobs rest on ----

    /** Back closes the topmost layer before it acts on the page; with two tabs and no page history it closes the tab. */
    @Test
    public void backKeyClosesTheMenuFirstThenTheExtraTab() throws Exception {
        MainActivity activity = start(PAGE);
        visit(tab(activity), PAGE);
        activity.loadUrl(PAGE_2);
        visit(tab(activity), PAGE_2);
        // Opens the menu over a page that has back history.
        click(activity, R.id.toolBar, R.id.buttonMenu);

        // Back closes the menu first and leaves the page history alone.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(View.GONE, activity.findViewById(R.id.slideMenu).getVisibility());
        assertEquals(0, shadowOf(tab(activity).getWebView()).getGoBackInvocations());

        FindActionListener first = tab(activity);
        // The link opens a second tab, which has no history of its own.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE_2)));
        assertEquals(2, activity.getTabManager().getTabCount(false));
        // Back on a tab with no history closes it, and the previous tab becomes current again.
        activity.onBackPressed();
        assertEquals(1, activity.getTabManager().getTabCount(false));
        assertSame(first, tab(activity));
    }

    /** A pop-up of an incognito page gets the new incognito tab's WebView, not a normal tab's. */
    @Test
    public void popUpOfAnIncognitoPageOpensInANewIncognitoTab() throws Exception {
        MainActivity activity = start(PAGE);
        // From here on new tabs are incognito, so the opener's page loads in an incognito tab.
        activity.toggleIncognitoMode();
        activity.loadUrl(PAGE_2);
        FindActionListener opener = tab(activity);
        assertTrue(opener.isIncognito());
        WebView.WebViewTransport transport = opener.getWebView().new WebViewTransport();

        // The transport must receive the new incognito tab's WebView. That tab is index 1 in the
        // incognito list, and the normal list still holds one tab.
        chrome(opener).onCreateWindow(opener.getWebView(), false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));

        assertEquals(2, activity.getTabManager().getTabCount(true));
        assertEquals(1, activity.getTabManager().getTabCount(false));
        assertSame(activity.getTabManager().getTab(1, true).getWebView(), transport.getWebView());
    }
}
