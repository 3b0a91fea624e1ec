/*
 * Holds the tab lists and current-tab pointers that the screen reads and changes. All list changes
 * go through addTab, removeTab and removeTabs, and only the two remove methods move a current
 * pointer on their own. The night mode and online flags are kept so that addTab can give later
 * tabs the same state as the open ones. saveTabs and loadSavedTabs pass a Bundle through
 * BundleStorage, with the normal tabs under numbered keys. The lists are plain ArrayLists with no
 * locking.
 */
package com.evdetra.browser.app.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.bookmarks.BookmarkStore;
import com.evdetra.browser.core2.BundleStorage;
import com.evdetra.browser.inject.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tabs: one list of normal and one of incognito tabs, the current tab of each, and
 * which of the two modes is shown. It keeps the normal tabs across restarts in a file of the
 * app (saveTabs writes it, loadSavedTabs reads it; incognito tabs are never written).
 */
public class TabManager {

    /** File in the files dir that holds the normal tabs between runs. */
    public static final String SAVED_TABS_FILE = "saved_tabs.parcel";

    /**
     * Layout of the saved Bundle: with three tabs and the second current, it holds "tab_0",
     * "tab_1" and "tab_2" with each tab's state, "count" 3 and "current" 1.
     */
    private static final String KEY_COUNT = "count";
    private static final String KEY_CURRENT = "current";
    private static final String KEY_TAB = "tab_";

    /**
     * Package-private so TabManagerMembersInjector in this package can assign them. The bookmark
     * store is held for the app graph; the manager makes no call on it.
     */
    AppSettings settings;
    BookmarkStore bookmarkStore;
    com.squareup.otto.Bus bus;
    Application application;

    private final ArrayList<FindActionListener> normalTabs = new ArrayList<>();
    private final ArrayList<FindActionListener> incognitoTabs = new ArrayList<>();
    /**
     * The current tab of each list. It is null when that list is empty or no tab was chosen;
     * addTab never sets it.
     */
    private FindActionListener currentNormal;
    private FindActionListener currentIncognito;
    /**
     * Which list is on screen; getCurrentTab and getCurrentIndex without an argument read this.
     */
    private boolean incognito = false;
    /**
     * The last values passed to setNightMode and setOnline, which addTab applies to tabs added
     * later.
     */
    private boolean nightMode = false;
    private boolean online = true;

    public TabManager() {
        // Injection assigns the package-private fields, including the application that the
        // saved-tabs file needs.
        BrowserApp.getAppComponent().inject(this);
    }

    private ArrayList<FindActionListener> tabs(boolean incognito) {
        return incognito ? incognitoTabs : normalTabs;
    }

    // ---- creating and removing ----

    /**
     * Creates a tab (see FindActionListener for what url does) and adds it at the end of the list
     * of its mode.
     */
    public FindActionListener newTab(Activity activity, String url, boolean incognito) {
        FindActionListener tab = new FindActionListener(activity, url, incognito);
        addTab(tab, incognito);
        return tab;
    }

    /**
     * Adds the tab at the end of the normal (false) or incognito (true) list and returns its
     * position there. The tab takes on the night mode and online state of the others.
     */
    public int addTab(FindActionListener tab, boolean incognito) {
        // Only a state that differs from the starting flag values is pushed, so with night mode
        // off and online true a new tab gets no call here.
        if (nightMode) {
            tab.setNightMode(true);
        }
        if (!online) {
            tab.setOnline(false);
        }
        ArrayList<FindActionListener> list = tabs(incognito);
        list.add(tab);
        // The tab is not made current. With two tabs already in the list, the new one is at
        // position 2.
        return list.size() - 1;
    }

    /**
     * Removes and destroys the tab at the position. When it was the current tab of its mode, the
     * tab before it (or the new first one) becomes current. Returns the removed tab, or null for
     * a position outside the list.
     */
    public FindActionListener removeTab(int index, boolean incognito) {
        ArrayList<FindActionListener> list = tabs(incognito);
        if (index < 0 || index >= list.size()) {
            return null;
        }
        FindActionListener tab = list.remove(index);
        // Example: with tabs a, b, c, d and c current, removing position 2 leaves a, b, d, and b
        // becomes current. Removing the first tab picks the new first one through Math.max, and
        // removing the only tab leaves null. Removing a tab that is not current keeps the current
        // one.
        if (getCurrentTab(incognito) == tab) {
            setCurrent(incognito, list.isEmpty() ? null : list.get(Math.max(0, index - 1)));
        }
        // The tab is destroyed only after it has left the list and the current pointer has moved
        // off it.
        tab.destroy();
        return tab;
    }

    /**
     * Removes and destroys every tab of one mode.
     */
    public void removeTabs(boolean incognito) {
        ArrayList<FindActionListener> list = tabs(incognito);
        for (FindActionListener tab : list) {
            tab.destroy();
        }
        list.clear();
        // The current pointer is cleared too, so getCurrentTab for this mode returns null
        // afterwards.
        setCurrent(incognito, null);
    }

    /**
     * Removes and destroys all tabs of both modes, and deletes the tabs kept for the next start.
     */
    public void clearTabs() {
        removeTabs(false);
        removeTabs(true);
        // Unlike shutdown, this also deletes the kept file.
        BundleStorage.deleteFile(application, SAVED_TABS_FILE);
    }

    /**
     * Destroys the WebViews of all tabs when the screen goes away; the kept file stays.
     */
    public void shutdown() {
        removeTabs(false);
        removeTabs(true);
    }

    // ---- the current tab and the mode ----

    /**
     * The current tab of the mode on screen, or null when that mode has no tab.
     */
    public FindActionListener getCurrentTab() {
        return getCurrentTab(incognito);
    }

    public FindActionListener getCurrentTab(boolean incognito) {
        return incognito ? currentIncognito : currentNormal;
    }

    /**
     * Position of the current tab in the list of the mode on screen (0 when there is none).
     */
    public int getCurrentIndex() {
        // With no current tab, indexOf gives -1, which is raised to 0. So 0 is also the result for
        // an empty list.
        return Math.max(0, tabs(incognito).indexOf(getCurrentTab()));
    }

    /**
     * Makes the tab the current one of the list that holds it.
     */
    public void setCurrentTab(FindActionListener tab) {
        // A tab in neither list changes nothing; the incognito list is checked first.
        if (incognitoTabs.contains(tab)) {
            currentIncognito = tab;
        } else if (normalTabs.contains(tab)) {
            currentNormal = tab;
        }
    }

    private void setCurrent(boolean incognito, FindActionListener tab) {
        if (incognito) {
            currentIncognito = tab;
        } else {
            currentNormal = tab;
        }
    }

    public void setIncognito(boolean incognito) {
        // Only switches the list on screen; the current tabs of both lists stay as they were.
        this.incognito = incognito;
    }

    public boolean isIncognito() {
        return incognito;
    }

    // ---- the lists ----

    /**
     * The tab at the position of the normal (false) or incognito (true) list, or null.
     */
    public FindActionListener getTab(int index, boolean incognito) {
        ArrayList<FindActionListener> list = tabs(incognito);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * Position of the tab in the normal (false) or incognito (true) list, or -1.
     */
    public int indexOf(FindActionListener tab, boolean incognito) {
        return tabs(incognito).indexOf(tab);
    }

    public int getTabCount(boolean incognito) {
        return tabs(incognito).size();
    }

    /**
     * True while any tab, normal or incognito, is open.
     */
    public boolean hasOpenTabs() {
        return !normalTabs.isEmpty() || !incognitoTabs.isEmpty();
    }

    public List<FindActionListener> getNormalTabs() {
        // Returns a copy, so callers cannot change the manager's list; the tabs in it are the same
        // objects.
        return new ArrayList<>(normalTabs);
    }

    public List<FindActionListener> getIncognitoTabs() {
        return new ArrayList<>(incognitoTabs);
    }

    // ---- states passed to every tab ----

    public void setOnline(boolean online) {
        // The value is stored before the loops, so tabs added later by addTab follow the same
        // state.
        this.online = online;
        for (FindActionListener tab : normalTabs) {
            tab.setOnline(online);
        }
        for (FindActionListener tab : incognitoTabs) {
            tab.setOnline(online);
        }
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        for (FindActionListener tab : normalTabs) {
            tab.setNightMode(nightMode);
        }
        for (FindActionListener tab : incognitoTabs) {
            tab.setNightMode(nightMode);
        }
    }

    /**
     * Gives every open tab the stored text size and picture setting.
     */
    public void applySettings() {
        for (FindActionListener tab : normalTabs) {
            tab.applySettings();
        }
        for (FindActionListener tab : incognitoTabs) {
            tab.applySettings();
        }
    }

    // ---- kept across restarts ----

    /**
     * Keeps the normal tabs for the next start: writes each tab's state and which one is current
     * to SAVED_TABS_FILE (in the background). Incognito tabs are not written.
     */
    public void saveTabs() {
        Bundle outState = new Bundle();
        int count = 0;
        for (FindActionListener tab : normalTabs) {
            outState.putBundle(KEY_TAB + count, tab.saveState());
            count++;
        }
        outState.putInt(KEY_COUNT, count);
        // -1 is written when currentNormal is null or no longer in the list.
        outState.putInt(KEY_CURRENT, normalTabs.indexOf(currentNormal));
        BundleStorage.saveBundle(application, outState, SAVED_TABS_FILE);
    }

    /**
     * Reopens the normal tabs that saveTabs wrote, after any already open, and makes the one
     * that was current the current normal tab. Returns how many were reopened.
     */
    public int loadSavedTabs(Activity activity) {
        Bundle saved = BundleStorage.loadBundle(application, SAVED_TABS_FILE);
        // With no Bundle back, nothing is opened and 0 is returned.
        if (saved == null) {
            return 0;
        }
        int count = saved.getInt(KEY_COUNT, 0);
        int current = saved.getInt(KEY_CURRENT, -1);
        int restored = 0;
        FindActionListener currentTab = null;
        for (int i = 0; i < count; i++) {
            Bundle state = saved.getBundle(KEY_TAB + i);
            // A missing entry is skipped, but i still advances, so the saved current position
            // still matches its entry.
            if (state == null) {
                continue;
            }
            // Each tab starts blank and restoreState fills it; addTab then gives it the present
            // night mode and online state.
            FindActionListener tab = new FindActionListener(activity, "", false);
            tab.restoreState(state);
            addTab(tab, false);
            restored++;
            // The first restored tab is the fallback, and the one at the saved current position
            // replaces it. With count 3 and current 1, tab 1 wins; with current -1, or with tab
            // 1's entry missing, tab 0 stays.
            if (i == current || currentTab == null) {
                currentTab = tab;
            }
        }
        if (currentTab != null) {
            // This replaces any current normal tab that was open before; with nothing restored it
            // stays unchanged.
            currentNormal = currentTab;
        }
        return restored;
    }
}
