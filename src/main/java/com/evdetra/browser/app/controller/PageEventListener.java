package com.evdetra.browser.app.controller;

import android.content.DialogInterface;
import android.view.View;

import com.evdetra.browser.webview.BrowserViewListener;

/**
 * What the browser screen implements for the tab engine: the callbacks of BrowserViewListener
 * plus the ones below, all called on the main thread. What a page does (load, progress, title,
 * full screen, find) is reported only for the tab on screen; the history, the tab lists, pop-up
 * windows and window.close() for any tab.
 */
public interface PageEventListener extends BrowserViewListener {

    /**
     * The view of the tab to show (the tab's ScrollWebView). The screen puts it into its web frame.
     */
    void setTabView(View view);

    /**
     * A page of the tab on screen started loading (after updateUrl and onLoadingStarted).
     */
    void onPageStarted();

    /**
     * The address to show for the tab on screen; isLoading is true while its page loads.
     */
    void updateUrl(String url, boolean isLoading);

    /**
     * The tabs were wiped or the shown tab changed.
     */
    void onPageUpdated();

    /**
     * A local file address was kept from loading. toLoadNoFilter loads it anyway.
     */
    void onLocalUrlBlocked(DialogInterface.OnClickListener toLoadNoFilter);

    /**
     * A message for the user, as a string resource id.
     */
    void onMessage(int messageId);

    /**
     * A page of a normal tab finished and was handed to onPageVisited(title, url) for the
     * history.
     */
    void onHistoryChanged();

    /**
     * A tab was added at the position of the normal (false) or incognito (true) list.
     */
    void onTabReady(int position, boolean incognito);

    /**
     * The tabs kept from the last run were reopened.
     */
    void onStateReset();

    /**
     * The number of normal tabs and of incognito tabs, after any change.
     */
    void onTabCountChanged(int normalCount, int incognitoCount);

    /**
     * The tab at the position of the normal (false) or incognito (true) list was closed.
     */
    void onTabClosed(int position, boolean incognito);
}
