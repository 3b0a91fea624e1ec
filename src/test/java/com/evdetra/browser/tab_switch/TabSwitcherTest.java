/*
 * Drives the tab switcher the way a finger does. The helpers click the multi-window button,
 * dispatch raw down and up MotionEvents at points computed from the gallery's size and card size,
 * and idle the looper with Idle.forMillis so animations finish. setUp launches MainActivity on a
 * URL with the backend running and keeps its TabManager; tearDown closes all menus. Assertions
 * read the switcher's visibility, the gallery's state and card count, the TabManager's count per
 * mode, and the badge text on the multi-window button.
 */
package com.evdetra.browser.tab_switch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdetra.browser.BrowserMenu;
import com.evdetra.browser.Backend;
import com.evdetra.browser.Idle;
import com.evdetra.browser.Launch;
import com.evdetra.browser.R;
import com.evdetra.browser.app.controller.FindActionListener;
import com.evdetra.browser.app.controller.TabManager;
import com.evdetra.browser.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The tab switcher as a user reaches it: the toolbar's multi-window button opens it over the
 * browser screen, and taps on its cards, its "+" button and its mode switch act on the tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class TabSwitcherTest {

    private BackendServer server;
    private MainActivity activity;
    private TabManager tabs;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Intent intent = Launch.browserIntent("https://one.example/");
        // setup() runs the activity through create, start and resume, so its views exist before
        // any click.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        tabs = activity.getTabManager();
        // A short idle lets work posted at start-up run before the tests touch the tabs.
        Idle.forMillis(100);
    }

    @After
    public void tearDown() {
        BrowserMenu.closeAll();
        server.stop();
    }

    @Test
    public void multiWindowButtonShowsTheTabsAsCardsWithAThumbnail() {
        openSwitcher();

        assertEquals(View.VISIBLE, switcher().getVisibility());
        assertEquals(1, gallery().getTabCount());
        assertEquals(TabDisplayState.Normal, gallery().getState());
        Bitmap thumbnail = tabs.getCurrentTab().getThumbnail();
        // The thumbnail is taken at the full decor view width when the switcher opens.
        assertEquals(activity.getWindow().getDecorView().getWidth(), thumbnail.getWidth());
    }

    @Test
    public void tappingACardShowsThatTabAndClosesTheSwitcher() {
        FindActionListener first = tabs.getCurrentTab();
        activity.openNewTab("https://two.example/", true);
        openSwitcher();

        TabGallery gallery = gallery();
        // The card left of the centre one (the current, second tab) leans out on the left.
        tap(gallery, gallery.getWidth() * 0.1f, baseline(gallery) - gallery.getThumbHeight() * 0.4f);
        Idle.forMillis(400);

        // The same object is current again, so the first tab was shown rather than recreated, and
        // both tabs remain.
        assertSame(first, tabs.getCurrentTab());
        assertEquals(2, tabs.getTabCount(false));
        assertEquals(View.GONE, switcher().getVisibility());
    }

    /** C3: while two or more tabs remain, the tip tells of the long press that folds them. */
    @Test
    public void tappingTheCloseMarkOfACardClosesThatTab() {
        activity.openNewTab("https://two.example/", true);
        FindActionListener second = tabs.getCurrentTab();
        activity.openNewTab("https://three.example/", true);
        openSwitcher();

        // The centre card is the current third tab; closing it makes the second tab current.
        tapClose(gallery());
        Idle.forMillis(400);

        assertEquals(2, tabs.getTabCount(false));
        assertSame(second, tabs.getCurrentTab());
        assertEquals(2, gallery().getTabCount());
        assertEquals("2", badge());
        ViewGroup tips = (ViewGroup) switcher().findViewById(R.id.multi_window_tips);
        // The first child of the tips view holds the tip text.
        assertTrue(((TextView) tips.getChildAt(0)).getText().toString().startsWith("Long press"));
    }

    @Test
    public void closingTheLastCardRefillsOnlyTheNormalList() {
        FindActionListener first = tabs.getCurrentTab();
        openSwitcher();
        // Closing the only normal card replaces it with a fresh tab, so the count stays one but
        // the tab differs.
        tapClose(gallery());
        Idle.forMillis(800);
        assertEquals(1, tabs.getTabCount(false));
        assertNotSame(first, tabs.getCurrentTab());

        // Opens a tab in the incognito list, which the mode switch below brings on screen.
        activity.openUrlInNewTab("https://secret.example/", true, true);
        openSwitcher();
        View modeSwitch = switcher().findViewById(R.id.incognito_switch_view);
        tap(modeSwitch, modeSwitch.getWidth() * 0.9f, modeSwitch.getHeight() / 2f);
        Idle.forMillis(1200);
        tapClose(gallery());
        Idle.forMillis(800);
        // Unlike the normal list, the emptied incognito list gets no new tab and the switcher
        // stays open.
        assertEquals(0, tabs.getTabCount(true));
        assertEquals(View.VISIBLE, switcher().getVisibility());

        // Back in the empty incognito list opens a new incognito tab.
        activity.onBackPressed();
        Idle.forMillis(800);
        assertEquals(1, tabs.getTabCount(true));
        assertEquals(View.GONE, switcher().getVisibility());
    }

    /** C4: the folded stack's title is read without arguments. */
    @Test
    public void foldingTheStackAndThrowingItAwayClosesAllTabsAndOpensANewOne() {
        FindActionListener first = tabs.getCurrentTab();
        activity.openNewTab("https://two.example/", true);
        openSwitcher();
        TabGallery gallery = gallery();

        // A long press on the centre card folds the stack.
        longPress(gallery, gallery.getWidth() / 2f, baseline(gallery) - gallery.getThumbHeight() / 2f);
        Idle.forMillis(600);
        assertEquals(TabDisplayState.Folded, gallery.getState());
        // The folded title has no format placeholder, so getString can read it without arguments.
        assertFalse(activity.getString(R.string.tabgallery_folded_items_title).contains("%"));
        // On the folded stack the close mark throws all cards away, and a new normal tab replaces
        // them.
        tapClose(gallery);
        Idle.forMillis(600);

        assertEquals(1, tabs.getTabCount(false));
        assertNotSame(first, tabs.getCurrentTab());
        assertEquals(View.GONE, switcher().getVisibility());
    }

    /** A short drag up on the folded stack moves it with the finger and springs back, keeping the tabs. */
    @Test
    public void foldedStackDraggedALittleSpringsBack() {
        activity.openNewTab("https://two.example/", true);
        openSwitcher();
        TabGallery gallery = gallery();
        float x = gallery.getWidth() / 2f;
        float y = baseline(gallery) - gallery.getThumbHeight() / 2f;
        longPress(gallery, x, y);
        Idle.forMillis(600);

        // a third of a card up, slowly, then let go: no throw
        float up = y - gallery.getThumbHeight() * 0.35f;
        long now = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, up, 0));
        // Holding still for 300 ms before lifting keeps the release speed low, so the gesture
        // counts as a drag and not a throw.
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, x, up, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 450, MotionEvent.ACTION_UP, x, up, 0));
        Idle.forMillis(800);
        assertEquals(TabDisplayState.Folded, gallery.getState());
        assertEquals(2, tabs.getTabCount(false));
    }

    @Test
    public void plusButtonOpensANewTabInTheModeShown() {
        FindActionListener first = tabs.getCurrentTab();
        openSwitcher();

        // The switcher shows the normal list here, so the + button adds a normal tab.
        switcher().findViewById(R.id.tab_switch_view).performClick();
        Idle.forMillis(400);

        assertEquals(2, tabs.getTabCount(false));
        assertNotSame(first, tabs.getCurrentTab());
        assertEquals(View.GONE, switcher().getVisibility());
        assertEquals("2", badge());
    }

    @Test
    public void modeSwitchSlidesToTheIncognitoList() {
        openSwitcher();
        View modeSwitch = switcher().findViewById(R.id.incognito_switch_view);

        // A tap on the side already chosen does nothing; only the other side switches.
        tap(modeSwitch, modeSwitch.getWidth() * 0.3f, modeSwitch.getHeight() / 2f);
        Idle.forMillis(100);
        assertFalse(KTabSwitcher.isIncognitoMode());
        // 0.9 of the width lands on the incognito side; 1200 ms lets the slide finish.
        tap(modeSwitch, modeSwitch.getWidth() * 0.9f, modeSwitch.getHeight() / 2f);
        Idle.forMillis(1200);

        assertTrue(KTabSwitcher.isIncognitoMode());
        assertEquals(activity.getString(R.string.create_new_incognito_tab),
                ((TextView) switcher().findViewById(R.id.create_new_tab_text)).getText().toString());
        assertEquals(1f, switcher().findViewById(R.id.incognito_tip_view).getAlpha(), 0f);
        // No incognito tab exists yet, so the incognito gallery is empty.
        assertEquals(0, gallery().getTabCount());
    }

    @Test
    public void badgeCountsTheTabsOfTheModeOnScreen() {
        assertEquals("1", badge());

        // A pop-up window of the page opens in a new tab.
        WebView page = tabs.getCurrentTab().getWebView();
        // The WebViewTransport travels in the message onCreateWindow receives; the false and true
        // arguments say it is not a dialog and comes from a user gesture.
        Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()), 0, page.new WebViewTransport());
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, resultMsg);
        Idle.forMillis(100);
        assertEquals("2", badge());

        activity.findViewById(R.id.buttonMenu).performClick();
        Idle.forMillis(400);
        // After switching to incognito from the menu, the badge counts the incognito tabs, and
        // there are none yet.
        activity.findViewById(R.id.buttonIncognito).performClick();
        Idle.forMillis(800);
        assertEquals("0", badge());
    }

    // ---- helpers ----

    private void openSwitcher() {
        activity.findViewById(R.id.buttonMultiWindow).performClick();
        Idle.forMillis(800);
    }

    private KTabSwitcher switcher() {
        return (KTabSwitcher) activity.findViewById(R.id.tabSwitcher);
    }

    private TabGallery gallery() {
        return (TabGallery) switcher().findViewById(R.id.tab_gallery);
    }

    private String badge() {
        return ((TextView) activity.findViewById(R.id.buttonMultiWindow)).getText().toString();
    }

    /** The line the cards stand on. */
    private static float baseline(TabGallery gallery) {
        // Cards stand with their bottom at the gallery's middle plus half a card: for height 1000
        // and card height 400 that gives (1000 + 400) / 2 = 700.
        return (gallery.getHeight() + gallery.getThumbHeight()) / 2f;
    }

    /** Taps the close mark at the top right corner of the centre card. */
    private static void tapClose(TabGallery gallery) {
        // The mark's size comes from the shared decor cache, so the tap point follows the bitmap
        // that is drawn.
        Bitmap close = TabDecorCache.getInstance().getCloseBitmap();
        // The centre card is centred horizontally: for width 800 and card width 500, its right
        // edge is (800 + 500) / 2 = 650.
        float right = (gallery.getWidth() + gallery.getThumbWidth()) / 2f;
        float top = baseline(gallery) - gallery.getThumbHeight();
        // Aims at the mark's centre, half its width in from the right edge and half its height
        // plus 2 px below the card's top.
        tap(gallery, right - close.getWidth() / 2f, top + close.getHeight() / 2f + 2);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up only 50 ms apart count as a tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void longPress(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling 1000 ms while the finger is down lets the long-press timeout fire on the looper
        // before the up.
        Idle.forMillis(1000);
        long later = SystemClock.uptimeMillis();
        // The up keeps the original down time, so both events form one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, later, MotionEvent.ACTION_UP, x, y, 0));
    }
}
