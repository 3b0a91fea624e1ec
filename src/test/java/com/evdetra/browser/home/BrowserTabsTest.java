/*
 * Drives the main activity under Robolectric against a local backend server that setUp starts
 * fresh for each test. Each test opens the screen on a page from that backend. It then acts
 * through the activity's event bus, the shadowed WebView's clients, hit test and download
 * listener, or the activity lifecycle. It checks tabs, the History and DownloadData tables,
 * dialogs, the clipboard and started services. The private helpers at the end fake a finished page
 * load, a long press and a tap on a list row, and each drains the main looper so the posted work
 * runs before the assertions.
 */
package com.evdetra.browser.home;

import static com.evdetra.browser.home.BrowserScreen.loaded;
import static com.evdetra.browser.home.BrowserScreen.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.R;
import com.evdetra.browser.app.controller.FindActionListener;
import com.evdetra.browser.app.controller.TabManager;
import com.evdetra.browser.core2.BundleStorage;
import com.evdetra.browser.service.DownloadService;
import com.evdetra.browser.sugar_model.DownloadData;
import com.evdetra.browser.sugar_model.History;
import com.evdetra.browser.tabs.TabRequest.NewTabRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;

/** New, background and incognito tabs, history, the link menu, downloads, the home page file, kept tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLinkWebView.class)
public class BrowserTabsTest {

    /**
     * Started anew in setUp; page() builds every URL from its base address, so it must be running
     * before a test body begins.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        // The screens are closed before the server stops, the reverse of the order in which they
        // were started.
        BrowserScreen.closeAll();
        server.stop();
    }

    /**
     * Plain concatenation with no separator added, so expected URLs built here compare equal to
     * the ones the tabs report when built from the same name.
     */
    private String page(String name) {
        return server.getUrl() + name;
    }

    /** B14: the bus opens a normal tab in front, a background tab behind, and an incognito tab. */
    @Test
    public void newTabRequestsOpenTabsInTheirModes() throws Exception {
        MainActivity activity = BrowserScreen.start(page("a")).get();
        FindActionListener first = tab(activity);

        // A request with no mode makes the new tab the current one, so tab(activity) now returns a
        // different listener than before.
        activity.eventBus.post(new NewTabRequest(page("b")));
        FindActionListener second = tab(activity);
        assertNotSame(first, second);
        assertEquals(page("b"), loaded(second.getWebView()));
        // The tab counter on the multi-window button reads 2 after one extra normal tab.
        assertEquals("2", ((TextView) activity.findViewById(R.id.buttonMultiWindow)).getText().toString());

        // A BACKGROUND request adds a third normal tab at index 2 but leaves the second one
        // current.
        activity.eventBus.post(new NewTabRequest(page("c"), NewTabRequest.OpenMode.BACKGROUND));
        TabManager tabs = activity.getTabManager();
        assertEquals(3, tabs.getTabCount(false));
        assertEquals(page("c"), loaded(tabs.getTab(2, false).getWebView()));
        assertSame(second, tab(activity));

        // After an INCOGNITO request the activity switches mode and the counter reads 1 while
        // three normal tabs exist, so it counts only the tabs of the current mode; the frame's
        // first child is the new tab's WebView.
        activity.eventBus.post(new NewTabRequest(page("d"), NewTabRequest.OpenMode.INCOGNITO));
        assertTrue(activity.isIncognito());
        assertTrue(tab(activity).isIncognito());
        assertEquals(page("d"), loaded(tab(activity).getWebView()));
        assertSame(tab(activity).getWebView(), activity.webFrame.getChildAt(0));
        assertEquals("1", ((TextView) activity.findViewById(R.id.buttonMultiWindow)).getText().toString());
    }

    /** B15: a page that finishes in a normal tab is kept in History under its title. */
    @Test
    public void finishedPageIsRecordedInHistory() throws Exception {
        MainActivity activity = BrowserScreen.start(page("news")).get();
        WebView webView = tab(activity).getWebView();

        // finishPage reports start, title and finish in turn, so the row is expected under the
        // title passed here.
        finishPage(webView, page("news"), "Daily news");

        // The row may appear only after finishPage returns, so the test polls for it instead of
        // asserting at once.
        Idle.until(() -> !History.find(History.class, "name=?", "Daily news").isEmpty());
        assertEquals(page("news"), History.find(History.class, "name=?", "Daily news").get(0).getUrl());
        // The address bar shows the page's URL, not its title.
        assertEquals(page("news"), BrowserScreen.address(activity));
    }

    /** B15 rules: rows are matched by title (the first URL stays); incognito pages leave none. */
    @Test
    public void historyMatchesByTitleAndSkipsIncognito() throws Exception {
        MainActivity activity = BrowserScreen.start(page("one")).get();
        finishPage(tab(activity).getWebView(), page("one"), "Same title");
        // Waiting for the first row here means the single row counted below comes from the title
        // match and not from timing.
        Idle.until(() -> History.count(History.class) == 1);

        // The page finished in this incognito tab must leave no row.
        activity.eventBus.post(new NewTabRequest(page("secret"), NewTabRequest.OpenMode.INCOGNITO));
        finishPage(tab(activity).getWebView(), page("secret"), "Secret");
        // A normal tab whose page has the same title as the first one; it must neither add a
        // second row nor replace the stored URL.
        activity.eventBus.post(new NewTabRequest(page("two")));
        finishPage(tab(activity).getWebView(), page("two"), "Same title");
        // The test expects no new row and so has nothing to poll for; it waits for pending
        // background work before reading the table.
        BrowserScreen.waitForBackgroundWork();

        List<History> rows = History.listAll(History.class);
        assertEquals(1, rows.size());
        assertEquals(page("one"), rows.get(0).getUrl());
    }

    /** B17: a long press on a link opens the link menu; "Open in new tab" opens it in front. */
    @Test
    public void longPressOnLinkOpensLinkMenu() throws Exception {
        MainActivity activity = BrowserScreen.start(page("list")).get();

        // Row 0 of the link menu is the open-in-new-tab item; after the tap the menu is gone and
        // the tab count goes from one to two.
        MaterialDialog menu = longPressLink(activity, page("linked"));
        clickItem(menu.getRecyclerView(), 0);

        assertFalse(menu.isShowing());
        assertEquals(2, activity.getTabManager().getTabCount(false));
        assertEquals(page("linked"), loaded(tab(activity).getWebView()));
    }

    /** B17 rules: "Copy link" puts the link on the clipboard; a press on no link shows no menu. */
    @Test
    public void linkMenuCopiesLinkAndNeedsALink() throws Exception {
        MainActivity activity = BrowserScreen.start(page("list")).get();

        // Row 2 of the link menu copies the link.
        clickItem(longPressLink(activity, page("copied")).getRecyclerView(), 2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page("copied"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Earlier dialogs are forgotten, so the null check below can only see a dialog opened by
        // the second press.
        ShadowDialog.reset();
        // An UNKNOWN_TYPE hit with no extra stands for a press away from any link.
        shadowOf(tab(activity).getWebView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        longPress(tab(activity).getWebView());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** B18: a file the page offers: the sheet names it, and Download fetches it through DownloadService. */
    @Test
    public void downloadConfirmationStartsDownload() throws Exception {
        MainActivity activity = BrowserScreen.start(page("files")).get();
        // The bytes fetched from this URL are later compared with the file read from
        // stubs/backend, so both must be the same asset.
        String fileUrl = server.getUrl() + "assets/icons/default.png";

        // Calls the listener the activity set on the WebView directly, with a null content
        // disposition, a length of 0 and image/png; the sheet is still expected to name the file
        // after the URL's last segment.
        shadowOf(tab(activity).getWebView()).getDownloadListener().onDownloadStart(fileUrl, "agent", null, "image/png", 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("default.png", ((TextView) sheet.findViewById(R.id.textName)).getText().toString());
        assertEquals(activity.settings.getDownloadDirectory(), ((TextView) sheet.findViewById(R.id.textFolder)).getText().toString());

        sheet.findViewById(R.id.buttonDownload).performClick();
        assertFalse(sheet.isShowing());
        // Robolectric only records the started-service intent, so the test builds DownloadService
        // from that intent and runs its start command by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

        // Polls until a completed download is recorded, then compares its saved file byte for byte
        // with the source asset.
        Idle.until(() -> !DownloadData.getCompleted().isEmpty());
        File file = new File(DownloadData.getCompleted().get(0).getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/assets/icons/default.png").toPath()), Files.readAllBytes(file.toPath()));
    }

    /** B18 rules: a new sheet closes the one still open; Cancel closes it and starts nothing. */
    @Test
    public void newSheetClosesOldAndCancelStartsNothing() throws Exception {
        MainActivity activity = BrowserScreen.start(page("files")).get();
        WebView webView = tab(activity).getWebView();

        // Both offers pass a null MIME type, and the sheet opens all the same.
        shadowOf(webView).getDownloadListener().onDownloadStart(page("one.zip"), "agent", null, null, 0);
        Dialog first = ShadowDialog.getLatestDialog();
        shadowOf(webView).getDownloadListener().onDownloadStart(page("two.zip"), "agent", null, null, 0);
        Dialog second = ShadowDialog.getLatestDialog();
        // Opening the second sheet dismissed the first.
        assertFalse(first.isShowing());

        second.findViewById(R.id.buttonCancel).performClick();
        assertFalse(second.isShowing());
        // After Cancel no service intent is recorded and no DownloadData row exists.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(0, DownloadData.count(DownloadData.class));
    }

    /** B26: a first start opens a tab on the blank home page file, titled "Untitled"; the home layout shows. */
    @Test
    public void firstTabLoadsBlankHomePageFile() throws Exception {
        // Starting with no page stands for a first launch.
        MainActivity activity = BrowserScreen.start(null).get();

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "homepage.html");
        assertEquals("file://" + file, loaded(tab(activity).getWebView()));
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file is read as UTF-8 and must carry the localized home string as its title; the
        // whole HTML is the failure message, so a mismatch shows the file.
        assertTrue(html, html.contains("<title>" + activity.getString(R.string.home) + "</title>"));
        assertEquals(View.VISIBLE, activity.homeScreenLayout.getVisibility());
        // The address bar stays empty while the home file is shown.
        assertEquals("", BrowserScreen.address(activity));
    }

    /** B27: the normal tabs are written on pause and come back at the next start; incognito ones do not. */
    @Test
    public void tabsAreKeptAcrossRestarts() throws Exception {
        // The controller is kept so the test can drive pause, stop and destroy itself.
        ActivityController<MainActivity> controller = BrowserScreen.start(page("kept1"));
        MainActivity activity = controller.get();
        activity.eventBus.post(new NewTabRequest(page("kept2"), NewTabRequest.OpenMode.BACKGROUND));
        activity.eventBus.post(new NewTabRequest(page("private"), NewTabRequest.OpenMode.INCOGNITO));

        // Pausing writes the tabs, but the save may finish later, so the test polls until the
        // bundle loads before tearing the activity down.
        controller.pause();
        Idle.until(() -> BundleStorage.loadBundle(RuntimeEnvironment.getApplication(), TabManager.SAVED_TABS_FILE) != null);
        controller.stop().destroy();

        // A second start with no page restores from the saved bundle: two normal tabs in their old
        // order, no incognito tab, and the first one current and shown in the address bar.
        MainActivity restarted = BrowserScreen.start(null).get();
        TabManager tabs = restarted.getTabManager();
        assertEquals(2, tabs.getTabCount(false));
        assertEquals(0, tabs.getTabCount(true));
        assertEquals(page("kept1"), tabs.getTab(0, false).getWebView().getUrl());
        assertEquals(page("kept2"), tabs.getTab(1, false).getWebView().getUrl());
        assertSame(tabs.getTab(0, false), tab(restarted));
        assertEquals(page("kept1"), BrowserScreen.address(restarted));
    }

    /**
     * Replays a load on the shadowed WebView in the order a real load reports it: start, title,
     * then finish. The title arrives before the finish, so code that reads it on finish already
     * sees it. Idling the main looper then runs anything the clients posted.
     */
    private static void finishPage(WebView webView, String url, String title) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        client.onPageStarted(webView, url, null);
        chrome.onReceivedTitle(webView, title);
        client.onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the hit test the next press will report to an anchor carrying the link, presses, and
     * returns the newest dialog cast to MaterialDialog.
     */
    private static MaterialDialog longPressLink(HomeActivity activity, String link) {
        WebView webView = tab(activity).getWebView();
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        longPress(webView);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Sends only ACTION_DOWN at (20, 20), then advances the main looper clock by one second, past
     * the platform's long-press timeout. This lets the pending long-press callback fire without an
     * ACTION_UP.
     */
    private static void longPress(WebView webView) {
        long now = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A RecyclerView binds no item views until it is measured and laid out, so it is sized 480 by
     * 800 first. findViewHolderForAdapterPosition only finds rows that fit in that area. Idling
     * afterwards runs what the click posted.
     */
    private static void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
