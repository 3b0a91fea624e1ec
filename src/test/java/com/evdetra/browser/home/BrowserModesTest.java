/*
 * Drives the browser screen's display modes through its views, its WebView clients and the menu.
 * Covered are the bars that slide on scroll, file upload, engine messages, incognito, night mode,
 * full screen, desktop mode and share. Each test starts a screen on a page of the backend server
 * with BrowserScreen.start. Menu actions go through the menu helper, which opens the menu and
 * idles the main looper long enough for the slide animation and the delayed action to finish. The
 * night theme is process-wide, so teardown resets it after closing the screens.
 */
package com.evdetra.browser.home;

import static com.evdetra.browser.home.BrowserScreen.address;
import static com.evdetra.browser.home.BrowserScreen.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evdetra.browser.Backend;
import com.evdetra.browser.R;
import com.evdetra.browser.app.controller.FindActionListener;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.tabs.TabRequest.NewTabRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Bars on scroll, file upload, engine messages, and the menu's incognito, night, full-screen, desktop and share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileChooserParams.class)
public class BrowserModesTest {

    /**
     * Serves the pages the tests open; page() builds their addresses from its base URL.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        // Destroys the screens first, so none of their late work runs after the theme reset or the
        // server stop.
        BrowserScreen.closeAll();
        // the theme state is process-wide
        ThemeConfig.CurrentTheme.onThemeChanged(new ThemeConfig.ThemeChangedEvent(false));
        server.stop();
    }

    private String page(String name) {
        return server.getUrl() + name;
    }

    /** B16: scrolling slides the bars away, a release past half hides them, a tap brings them back; the keyboard hides the toolbar. */
    @Test
    public void barsSlideAwayOnScrollAndBackOnTap() throws Exception {
        MainActivity activity = BrowserScreen.start(page("long")).get();
        WebView webView = tab(activity).getWebView();
        View toolbar = activity.toolbar;
        View addressBar = activity.addressBar;
        // A target far below any layout height, so both scrolls are treated as moving down the
        // page.
        int far = webView.getHeight() + 2000;
        // Three quarters of the shorter bar. Example: bars 56 and 48 px high give step 36, more
        // than half of 48, so releasing must hide both bars fully.
        int step = Math.min(toolbar.getHeight(), addressBar.getHeight()) * 3 / 4;
        assertTrue(step > 0);

        // The first scroll sets where the page stands; only the second, by step pixels, moves the
        // bars.
        webView.scrollTo(0, far);
        webView.scrollTo(0, far + step);
        // The toolbar moves down by the scrolled distance and the address bar moves up by the same
        // amount.
        assertEquals(step, toolbar.getTranslationY(), 0.5f);
        assertEquals(-step, addressBar.getTranslationY(), 0.5f);

        // A release with the bars past half their height snaps them fully off screen.
        touch(webView, MotionEvent.ACTION_CANCEL);
        assertEquals(toolbar.getHeight(), toolbar.getTranslationY(), 0.5f);
        assertEquals(-addressBar.getHeight(), addressBar.getTranslationY(), 0.5f);

        // A tap, down then up, brings both bars back to rest.
        touch(webView, MotionEvent.ACTION_DOWN);
        touch(webView, MotionEvent.ACTION_UP);
        assertEquals(0, toolbar.getTranslationY(), 0.5f);
        assertEquals(0, addressBar.getTranslationY(), 0.5f);

        // the soft keyboard takes the lower part of the screen: the toolbar goes, and comes back after
        Display display = ShadowDisplay.getDefaultDisplay();
        // Saved so the display can be returned to its full height afterwards.
        int height = display.getHeight();
        // The listener hangs on the first child of the content view. The display is shrunk to a
        // quarter to look like an open keyboard, then the layout pass is fired by hand.
        ViewTreeObserver layout = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver();
        shadowOf(display).setHeight(height / 4);
        layout.dispatchOnGlobalLayout();
        assertEquals(View.GONE, toolbar.getVisibility());
        shadowOf(display).setHeight(height);
        layout.dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    /** B19: a page's upload field opens a file chooser, and the picked file goes back to the page. */
    @Test
    public void uploadFieldGetsThePickedFile() throws Exception {
        MainActivity activity = BrowserScreen.start(page("form")).get();
        List<Uri[]> answers = new ArrayList<>();

        // The page asks for a file. The chooser wraps a GET_CONTENT intent and is started for a
        // result.
        chooseFile(activity, answers);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri picked = Uri.parse("content://files/picked.txt");
        // Returning a result with one Uri must reach the page's callback exactly once, as a
        // one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
    }

    /** B19 rule: every request gets one answer; a new request answers the pending one with null. */
    @Test
    public void pendingUploadIsAnsweredWhenAnotherComes() throws Exception {
        MainActivity activity = BrowserScreen.start(page("form")).get();
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();

        // A second request while the first is still open answers the first one at once with null.
        chooseFile(activity, first);
        chooseFile(activity, second);
        assertEquals(1, first.size());
        assertNull(first.get(0));

        // Skips the chooser of the first request. The cancelled result then goes to the second,
        // which also gets null, while the first keeps its single answer.
        shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, second.size());
        assertNull(second.get(0));
        assertEquals(1, first.size());
    }

    /** B20: a link no app can open is reported by the engine as a toast. */
    @Test
    public void engineMessageShowsAsToast() throws Exception {
        MainActivity activity = BrowserScreen.start(page("apps")).get();
        // With activity checking on, starting an intent that no app resolves fails instead of
        // passing silently.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView webView = tab(activity).getWebView();

        // The client takes over the market link. Since no app can open it, the engine's message is
        // shown as a toast.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=none"));
        assertEquals(activity.getString(R.string.engine_no_app_for_link), ShadowToast.getTextOfLatestToast());
    }

    /** B21: the menu switches to incognito (its own, empty tab list) and back to the normal tabs. */
    @Test
    public void incognitoToggleKeepsTabsPerMode() throws Exception {
        MainActivity activity = BrowserScreen.start(page("normal")).get();
        FindActionListener normal = tab(activity);

        // Incognito has its own tab list and it starts empty, so there is no current tab and the
        // home layout is visible.
        menu(activity, activity.slidingMenu.incognitoButton);
        assertEquals("You are in Incognito mode", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isIncognito());
        assertNull(tab(activity));
        assertEquals(View.VISIBLE, activity.homeScreenLayout.getVisibility());
        // The status bar takes the dark toolbar colour while incognito is on.
        assertEquals(activity.getColor(R.color.tool_bar_bg_primary_dark), activity.getWindow().getStatusBarColor());

        // Back in normal mode the same tab object returns. Its WebView is again the first child of
        // the web frame, and the bar shows its address.
        menu(activity, activity.slidingMenu.incognitoButton);
        assertEquals("You are in Normal mode", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isIncognito());
        assertEquals(normal, tab(activity));
        assertEquals(normal.getWebView(), activity.webFrame.getChildAt(0));
        assertEquals(page("normal"), address(activity));
    }

    /** B22: night mode darkens the screen and the tabs, new tabs included, and turns off again. */
    @Test
    public void nightModeTogglesThemeMaskAndTabs() throws Exception {
        MainActivity activity = BrowserScreen.start(page("day")).get();

        // Night mode is recorded both in the process-wide theme and in the screen's settings.
        menu(activity, activity.slidingMenu.nightModeButton);
        assertTrue(ThemeConfig.CurrentTheme.isNightMode());
        assertTrue(activity.settings.isNightMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewMask).getVisibility());
        // The mask view is shown over the page and the window background turns black.
        assertEquals(Color.BLACK, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        // The tab's WebView is switched to a hardware layer while night mode is on.
        assertEquals(View.LAYER_TYPE_HARDWARE, tab(activity).getWebView().getLayerType());
        // A tab opened by a request on the bus while night mode is on starts in night mode too.
        activity.eventBus.post(new NewTabRequest(page("night")));
        assertTrue(tab(activity).isNightMode());

        // Turning it off hides the mask and drops the WebView's layer type back to none.
        menu(activity, activity.slidingMenu.nightModeButton);
        assertFalse(ThemeConfig.CurrentTheme.isNightMode());
        assertEquals(View.GONE, activity.findViewById(R.id.viewMask).getVisibility());
        assertEquals(View.LAYER_TYPE_NONE, tab(activity).getWebView().getLayerType());
    }

    /** B23: the menu hides the system bars and shows them again. */
    @Test
    public void fullScreenToggle() throws Exception {
        MainActivity activity = BrowserScreen.start(page("wide")).get();

        menu(activity, activity.slidingMenu.fullScreenButton);
        assertTrue(activity.isFullScreen());
        // Full screen is set as the window's FLAG_FULLSCREEN flag as well as the screen's own
        // state.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        menu(activity, activity.slidingMenu.fullScreenButton);
        assertFalse(activity.isFullScreen());
    }

    /** B23 rule: leaving a full-screen video goes back to the full screen the user chose. */
    @Test
    public void videoExitKeepsChosenFullScreen() throws Exception {
        MainActivity activity = BrowserScreen.start(page("video")).get();
        // The user has chosen full screen before the video starts.
        menu(activity, activity.slidingMenu.fullScreenButton);
        WebView webView = tab(activity).getWebView();

        // Showing and then hiding a custom view must return the screen to that chosen full screen
        // rather than clearing it.
        shadowOf(webView).getWebChromeClient().onShowCustomView(new FrameLayout(activity), () -> { });
        shadowOf(webView).getWebChromeClient().onHideCustomView();
        assertTrue(activity.isFullScreen());
    }

    /** B24: desktop mode switches the tab's user agent and reloads; the menu then offers phone mode. */
    @Test
    public void desktopModeSwitchesUserAgentAndReloads() throws Exception {
        MainActivity activity = BrowserScreen.start(page("site")).get();
        WebView webView = tab(activity).getWebView();
        // The agent the tab had before, to compare against once phone mode is back.
        String phoneAgent = webView.getSettings().getUserAgentString();

        menu(activity, activity.slidingMenu.desktopButton);
        assertTrue(tab(activity).isDesktopMode());
        // Desktop mode sets an agent containing X11; Linux and reloads the page exactly once.
        assertTrue(webView.getSettings().getUserAgentString().contains("X11; Linux"));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // Opens the menu again only to read the button label, which now offers the way back.
        openMenu(activity);
        assertEquals("Phone mode", activity.slidingMenu.desktopButton.getText().toString());

        // The menu is already open from the line above, so a click is enough. The 500 ms idle lets
        // it close and run the action.
        activity.slidingMenu.desktopButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(phoneAgent, webView.getSettings().getUserAgentString());
    }

    /** B25: share offers the page's title and address to other apps. */
    @Test
    public void shareSendsTitleAndUrl() throws Exception {
        MainActivity activity = BrowserScreen.start(page("story")).get();
        WebView webView = tab(activity).getWebView();
        // The title the chrome client reports is the one share sends.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "A story");

        menu(activity, activity.slidingMenu.shareButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser titled "Share link using" wraps a SEND intent whose text is the title, a
        // newline, "URL: " and the address.
        assertEquals("Share link using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("A story\nURL: " + page("story"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Clicks the toolbar's menu button and idles 500 ms for the menu to slide in.
     */
    private static void openMenu(HomeActivity activity) {
        activity.toolbar.findViewById(R.id.buttonMenu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the menu from the toolbar and taps the button; its action runs once the menu has closed. */
    private static void menu(HomeActivity activity, View button) {
        openMenu(activity);
        // Fails here, before the click, if the menu shows this action as unavailable.
        assertTrue(button.isEnabled());
        button.performClick();
        // 500 ms covers the menu closing and the action that runs after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Asks for a file as the page's upload field would, collecting every answer in answers. The
     * file chooser params are null here. onShowFileChooser must return true, meaning the screen
     * takes the request.
     */
    private static void chooseFile(HomeActivity activity, final List<Uri[]> answers) {
        WebView webView = tab(activity).getWebView();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        };
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null));
    }

    /**
     * Sends one touch at (20, 20) with the given action. The 400 ms idle lets the bar animations
     * it starts finish before the next check.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
