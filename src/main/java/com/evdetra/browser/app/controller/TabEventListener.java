/*
 * Passes one tab's page events to the tab and decides, for each address, whether WebView loads it,
 * the tab loads it, or another app opens it. Host blocking acts in two places: blocked requests
 * get an empty body, and each page start refreshes the filter first. Pages that finish on an http
 * or https address that is not internal get element hiding rules injected. Downloads go ahead only
 * when the activity is a BaseActivity that is not finishing.
 */
package com.evdetra.browser.app.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.core.base.BaseActivity;
import com.evdetra.browser.core2.ActivityHook;
import com.evdetra.browser.core2.HostFilter;
import com.evdetra.browser.dialogs.LinkMenuDialog;
import com.evdetra.browser.engine.utils.UrlUtils;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.script.HideRulesManager;

import java.io.ByteArrayInputStream;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * The WebViewClient and download listener of one tab: page start and finish, host blocking
 * through HostFilter, element hiding through HideRulesManager, links to other apps and to local
 * files, and the download confirmation.
 */
public class TabEventListener extends WebViewClient implements DownloadListener {

    /**
     * Package-private so TabEventListenerMembersInjector in this package can assign them. The
     * lifecycle hook is held for the app graph; the client makes no call on it.
     */
    ActivityHook activityHook;
    HostFilter hostFilter;
    AppSettings settings;

    private final FindActionListener tab;
    private final Activity activity;

    public TabEventListener(FindActionListener tab, Activity activity) {
        // Injection assigns the package-private fields; tab and activity are final and are set
        // after it.
        BrowserApp.getAppComponent().inject(this);
        this.tab = tab;
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Each page follows the "Ad block" switch as it is set now.
        hostFilter.refresh();
        tab.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        tab.onPageFinished(url);
        if (url != null && !UrlUtils.isInternalUrl(url) && url.toLowerCase(Locale.US).startsWith("http")) {
            HideRulesManager.injectRules(view, url);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        tab.onHistoryUpdated(url);
    }

    /**
     * Web addresses load in the tab; a local file asks first (the screen's warning dialog); any
     * other scheme (mailto:, tel:, intent:, market:...) goes to the app that handles it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        // False lets WebView load these schemes itself in the tab.
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("about:")
                || lower.startsWith("data:") || lower.startsWith("javascript:") || lower.startsWith("blob:")) {
            return false;
        }
        if (lower.startsWith("file:")) {
            // A local file goes to the tab's loadUrl, and true stops WebView's own load. Any other
            // file: address returns false, and WebView loads it.
            if (UrlUtils.isLocalFile(url)) {
                tab.loadUrl(url);
                return true;
            }
            return false;
        }
        // True means WebView never loads the address, even when no app can take it.
        openInOtherApp(url);
        return true;
    }

    private void openInOtherApp(String url) {
        Intent intent;
        try {
            // An intent: address is parsed into its own intent; anything else becomes a view
            // intent for the address. A malformed intent: address is dropped without a message.
            intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (URISyntaxException e) {
            return;
        }
        // The browsable category and the cleared component and selector limit the intent to
        // activities that accept links from a browser, whatever the page wrote into it.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app matches, the screen shows a message if one is attached; with no screen
            // nothing happens.
            PageEventListener ui = tab.getUi();
            if (ui != null) {
                ui.onMessage(R.string.engine_no_app_for_link);
            }
        }
    }

    /**
     * A request to a blocked host gets an empty answer. Runs on a WebView thread.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (hostFilter != null && hostFilter.isBlocked(url)) {
            // An empty text body replaces the network fetch. The super call returns null, which
            // lets WebView fetch the request normally.
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * A file the page offers for download: the confirmation sheet (name and folder) starts it.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (activity instanceof BaseActivity && !activity.isFinishing()) {
            // The name is guessed from the address, the Content-Disposition header and the MIME
            // type.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            LinkMenuDialog.showDownloadConfirm((BaseActivity) activity, url, fileName, settings, userAgent);
        }
    }
}
