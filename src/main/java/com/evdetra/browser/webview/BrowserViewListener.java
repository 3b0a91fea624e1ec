package com.evdetra.browser.webview;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.evdetra.browser.app.controller.FindActionListener;
import com.evdetra.browser.app.controller.TabManager;

/**
 * 浏览器视图
 */
public interface BrowserViewListener {

    /**
     * Returns the TabManager this listener works with.
     */
    TabManager getTabManager();

    /**
     * 额外窗口
     * @param resultMessage
     */
    void onCreateWindow(Message resultMessage);

    /**
     * tab  视图
     *
     * @param view
     */
    void onTabAdded(FindActionListener view);

    /**
     * Closes the tab at the position of the normal (false) or incognito (true) list.
     *
     * @param index
     * @param incognito
     */
    void closeTab(int index, boolean incognito);

    /**
     * The tab on screen shows the blank home page: the screen shows its home layout.
     */
    void showHomeScreen();

    /**
     * The callback comes from WebChromeClient; calling its onCustomViewHidden tells the page the
     * custom view has gone.
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /**
     * 自定义视图
     *
     * @param view
     * @param callback
     * @param requestedOrientation
     */
    void onShowCustomViewWithOrientation(View view, WebChromeClient.CustomViewCallback callback, int requestedOrientation);

    /**
     * Per the WebChromeClient contract, uploadMsg must receive exactly one value, with null on
     * cancel, or later file chooser requests stop working.
     */
    void onShowFileChooser(ValueCallback<Uri[]> uploadMsg);

    /**
     * 进度变化
     *
     * @param progress
     */
    void onProgressChanged(int progress);

    /**
     * The page left full screen: the screen takes the custom view down.
     */
    void onHideCustomView();

    /**
     * Opens a new tab in the normal (false) or incognito (true) mode.
     *
     * @param incognito
     */
    void addNewTab(boolean incognito);

    /**
     * 	The tab on screen shows a web page: the screen hides its home layout.
     */
    void hideHomeScreen();

    /**
     * 	Slides the address bar and the toolbar back in where they are hidden.
     */
    void showToolbars();

    /**
     * Shows the tab at the position of the normal (false) or incognito (true) list.
     * @param index
     * @param incognito
     */
    void selectTab(int index, boolean incognito);

    /**
     *  Hides the page-load progress bar and resets it.
     */
    void hideProgress();

    /**
     * 	The page of the tab on screen stopped loading.
     */
    void onLoadingFinished();

    /**
     * Whether the tab on screen can go forward.
     * @param canGoForward
     */
    void onCanGoForwardChanged(boolean canGoForward);

    void onLoadingStarted();

    /**
     *
     * Closes every tab of the normal (false) or incognito (true) list.
     * @param incognito
     */
    void closeAllTabs(boolean incognito);

    /**
     * A page of a normal tab finished loading: its title and address, as the page reported them,
     * for the history.
     */
    void onPageVisited(String title, String url);

    /**
     * 打开 url
     * @param url
     * @param isNewTab
     */
    void onNavigate(String url, boolean isNewTab);

    /**
     * Whether the tab on screen can go back.
     * @param canGoBack
     */
    void onCanGoBackChanged(boolean canGoBack);

    /**
     * 标签被删除
     * @param view
     */
    void onTabRemoved(FindActionListener view);
}
