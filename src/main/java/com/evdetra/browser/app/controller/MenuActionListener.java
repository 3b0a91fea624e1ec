/*
 * Forwards one tab's WebChromeClient callbacks to that tab and to the screen the tab returns from
 * getUi. Progress, title and icon always go to the tab. The other callbacks ask getUi each time
 * and refuse or ignore the request when it is null, so the client keeps working while no screen is
 * attached.
 */
package com.evdetra.browser.app.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.core2.HostFilter;

/**
 * The WebChromeClient of one tab: progress, title and icon, full-screen (custom) views, pop-up
 * windows (refused when the link goes to a blocked host), window.close() and file upload.
 */
public class MenuActionListener extends WebChromeClient {

    /**
     * Package-private so MenuActionListenerFactory in this package can assign it.
     */
    HostFilter hostFilter;

    private final FindActionListener tab;
    private final Activity activity;

    public MenuActionListener(FindActionListener tab, Activity activity) {
        // Injection runs before tab and activity are stored. It can assign only hostFilter, since
        // the other two fields are final.
        BrowserApp.getAppComponent().inject(this);
        this.tab = tab;
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        tab.onProgressChanged(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        tab.onReceivedTitle(title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        tab.onReceivedIcon(icon);
    }

    /**
     * Full-screen video of the tab on screen goes to the screen; any other is refused at once.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        PageEventListener ui = tab.getUi();
        // A tab in the background may not take over the screen. Calling onCustomViewHidden at once
        // tells WebView the full-screen view was refused.
        if (ui != null && tab.isForeground()) {
            ui.onShowCustomView(view, callback);
        } else {
            callback.onCustomViewHidden();
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        PageEventListener ui = tab.getUi();
        if (ui != null && tab.isForeground()) {
            ui.onShowCustomViewWithOrientation(view, callback, requestedOrientation);
        } else {
            callback.onCustomViewHidden();
        }
    }

    /**
     * The page left full screen: the screen takes the view down.
     */
    @Override
    public void onHideCustomView() {
        PageEventListener ui = tab.getUi();
        if (ui != null) {
            ui.onHideCustomView();
        }
    }

    /**
     * A pop-up window gets a new tab (the screen's onCreateWindow), unless the link that opens it
     * goes to a blocked host.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        PageEventListener ui = tab.getUi();
        // Returning false tells WebView that no window was made, so the page's request for a
        // window gets nothing; this also covers a screen that is closing.
        if (ui == null || activity.isFinishing()) {
            return false;
        }
        WebView.HitTestResult result = view.getHitTestResult();
        // The hit test describes the last touched element, and its extra is the link address. It
        // is null when no link was touched, and then no host check is made.
        String link = result != null ? result.getExtra() : null;
        if (link != null && hostFilter != null && hostFilter.isBlocked(link)) {
            return false;
        }
        // After a true return WebView waits for resultMsg to be answered, so the screen's
        // onCreateWindow takes charge of it.
        ui.onCreateWindow(resultMsg);
        return true;
    }

    /**
     * window.close() of the page closes its tab.
     */
    @Override
    public void onCloseWindow(WebView window) {
        PageEventListener ui = tab.getUi();
        if (ui != null) {
            ui.onTabRemoved(tab);
        }
    }

    /**
     * An upload field of the page: the screen lets the user pick the file and answers
     * filePathCallback.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        PageEventListener ui = tab.getUi();
        if (ui == null) {
            // Returning false means filePathCallback will not be called and WebView ends the
            // request itself. Returning true hands the duty to answer it to the screen.
            return false;
        }
        ui.onShowFileChooser(filePathCallback);
        return true;
    }
}
