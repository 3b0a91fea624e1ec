/*
 * Turns the browser screen's requests into TabManager changes, then tells the screen what to
 * redraw. The activity passed in has two roles: it is the Android Activity the tabs are built on,
 * and the PageEventListener that receives every callback. Its TabManager is captured once, in the
 * constructor. The only state kept here is which mode is on screen and whether the first intent
 * has been handled. Most operations follow one order: change the tab lists, report the tab change,
 * show the current tab if its mode is on screen, then report the counts.
 */
package com.evdetra.browser.app.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.engine.utils.UrlUtils;
import com.evdetra.browser.inject.AppSettings;

/**
 * What the browser screen calls to open, close, select and show tabs, to handle the intents it
 * gets and to switch between normal and incognito browsing. It works on the screen's TabManager
 * (getTabManager()) and reports back through the screen's PageEventListener callbacks.
 */
public class BrowserController {

    /**
     * Package-private so BrowserControllerMembersInjector in this package can assign them.
     */
    AppSettings settings;
    com.squareup.otto.Bus bus;

    private final Activity activity;
    private final PageEventListener ui;
    private final TabManager tabManager;
    private boolean incognito;
    private boolean started = false;

    /**
     * The screen must already hold its TabManager. Nothing is shown before handleIntent.
     */
    public <T extends Activity & PageEventListener> BrowserController(T activity, boolean incognito) {
        // Injection comes first so settings is set before handleIntent reads it; this needs
        // BrowserApp.onCreate to have built the component already.
        BrowserApp.getAppComponent().inject(this);
        this.activity = activity;
        this.ui = activity;
        this.tabManager = activity.getTabManager();
        this.incognito = incognito;
        this.tabManager.setIncognito(incognito);
    }

    // ---- intents ----

    /**
     * The intent the screen was started with (null after a restore or a relaunch from recents).
     * The first call reopens the tabs kept from the last run when the settings ask for it; then
     * an address of a VIEW intent opens in a new tab, else the current tab shows, or a new tab
     * with the blank home page when there is none.
     */
    public void handleIntent(Intent intent) {
        // The started flag makes the restore run once per controller, so later intents passed here
        // do not reopen the saved tabs again.
        if (!started) {
            started = true;
            // Because of the short-circuit &&, loadSavedTabs is never called with restore off, and
            // onStateReset runs only when at least one tab came back.
            if (settings.shouldRestoreTabs() && tabManager.loadSavedTabs(activity) > 0) {
                ui.onStateReset();
            }
        }
        dispatchIntent(intent);
    }

    /**
     * An intent that reached the running screen: a VIEW address opens in a new tab.
     */
    public void dispatchIntent(Intent intent) {
        String url = getIntentUrl(intent);
        if (url != null) {
            ui.onNavigate(url, true);
        } else if (tabManager.getCurrentTab() == null) {
            // With no current tab but tabs still in the list, the first one (index 0) is selected
            // rather than a new tab being made.
            if (tabManager.getTabCount(incognito) == 0) {
                addTab(null, incognito, true);
            } else {
                selectTab(0, incognito);
            }
        } else {
            showTabs();
        }
    }

    private static String getIntentUrl(Intent intent) {
        // Any other action, MAIN from the launcher included, yields null, and so does a VIEW
        // intent that carries no data.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return null;
        }
        Uri data = intent.getData();
        return data != null ? data.toString() : null;
    }

    // ---- opening, selecting and closing tabs ----

    /**
     * A new tab in the mode on screen; see addTab(String, boolean, boolean).
     */
    public FindActionListener addTab(String url, boolean show) {
        return addTab(url, incognito, show);
    }

    /**
     * A new tab at the end of the list of its mode. A null url opens the blank home page, an
     * empty one leaves the tab empty (for a pop-up window). With show, or when its mode has no
     * current tab, it becomes the current tab of its mode (and is shown when that mode is).
     */
    public FindActionListener addTab(String url, boolean incognito, boolean show) {
        // Null and empty are passed on unchanged because the tab reads null as the home page and
        // empty as a pop-up; only real addresses go through normalize.
        FindActionListener tab = tabManager.newTab(activity, url == null || url.isEmpty() ? url : normalize(url), incognito);
        // The new tab is the last of its list, so its index is the count minus one; with 3 tabs it
        // is index 2.
        ui.onTabReady(tabManager.getTabCount(incognito) - 1, incognito);
        // A tab opened in the other mode, such as a link sent to incognito while normal mode is
        // shown, still becomes that mode's current tab if the mode had none, but nothing is
        // redrawn.
        if (show || tabManager.getCurrentTab(incognito) == null) {
            tabManager.setCurrentTab(tab);
            if (incognito == this.incognito) {
                showCurrentTab();
            }
        }
        notifyTabCount();
        return tab;
    }

    /**
     * Makes the tab at the position of the normal (false) or incognito (true) list the current
     * one, and shows it when that mode is on screen.
     */
    public void selectTab(int index, boolean incognito) {
        FindActionListener tab = tabManager.getTab(index, incognito);
        if (tab == null) {
            return;
        }
        tabManager.setCurrentTab(tab);
        if (incognito == this.incognito) {
            showCurrentTab();
        }
    }

    /**
     * Closes the tab at the position of the normal (false) or incognito (true) list. When it was
     * on screen, the tab before it shows (or the home layout when none is left).
     */
    public void closeTab(int index, boolean incognito) {
        FindActionListener tab = tabManager.getTab(index, incognito);
        if (tab == null) {
            return;
        }
        // Checked before removal, because after removeTab the manager's current tab may already be
        // a different one.
        boolean shown = tab == tabManager.getCurrentTab();
        tabManager.removeTab(index, incognito);
        ui.onTabClosed(index, incognito);
        if (shown) {
            showCurrentTab();
        }
        notifyTabCount();
    }

    /**
     * Closes the tab, in whichever list it is.
     */
    public void closeTab(FindActionListener tab) {
        int index = tabManager.indexOf(tab, false);
        if (index >= 0) {
            closeTab(index, false);
            return;
        }
        index = tabManager.indexOf(tab, true);
        if (index >= 0) {
            closeTab(index, true);
        }
    }

    /**
     * Closes every tab of the normal (false) or incognito (true) list.
     */
    public void closeAllTabs(boolean incognito) {
        // Counts down so each index stays valid as the list shrinks; onTabClosed is reported for
        // each index from last to first.
        for (int i = tabManager.getTabCount(incognito) - 1; i >= 0; i--) {
            tabManager.removeTab(i, incognito);
            ui.onTabClosed(i, incognito);
        }
        if (incognito == this.incognito) {
            showCurrentTab();
        }
        notifyTabCount();
    }

    /**
     * Shows the current tab of the mode on screen again, and the tab counts.
     */
    public void showTabs() {
        showCurrentTab();
        notifyTabCount();
    }

    /**
     * Loads the address in the current tab, or in a new one when the mode has none.
     */
    public void loadUrl(String url) {
        // Blank or whitespace-only input is dropped, so a stray submit creates no empty tab.
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        FindActionListener tab = tabManager.getCurrentTab();
        if (tab == null) {
            addTab(url, incognito, true);
        } else {
            tab.loadUrl(normalize(url));
        }
    }

    /** A host name typed or stored without a scheme ("example.com") gets "http://". */
    private static String normalize(String url) {
        return UrlUtils.buildSearchUrl(url, false, null);
    }

    // ---- modes ----

    public boolean isIncognito() {
        return incognito;
    }

    /**
     * The mode to show; notifyModeChanged shows it.
     */
    public void setIncognito(boolean incognito) {
        this.incognito = incognito;
        tabManager.setIncognito(incognito);
    }

    /**
     * Shows the current tab of the mode set by setIncognito (the home layout when it has none),
     * and the tab counts.
     */
    public void notifyModeChanged() {
        tabManager.setIncognito(incognito);
        showTabs();
    }

    /**
     * The screen goes away: the WebViews of all tabs are released.
     */
    public void destroy() {
        tabManager.shutdown();
    }

    // ---- the screen ----

    private void showCurrentTab() {
        FindActionListener tab = tabManager.getCurrentTab();
        // With no current tab, the back and forward buttons are turned off here, since no tab is
        // left to report them.
        if (tab != null) {
            ui.setTabView(tab.getWebView());
            tab.showState();
        } else {
            ui.showHomeScreen();
            ui.onCanGoBackChanged(false);
            ui.onCanGoForwardChanged(false);
        }
        // Sent on both branches, after the tab's view or the home layout is in place.
        ui.onPageUpdated();
    }

    private void notifyTabCount() {
        ui.onTabCountChanged(tabManager.getTabCount(false), tabManager.getTabCount(true));
    }
}
