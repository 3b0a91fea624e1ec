/*
 * Wraps one WebView as a browser tab and keeps the tab-level state the screen shows. Page events
 * come in through the package-private on* methods. Each one updates url, title, loading and
 * progress first, then pushes the change to the PageEventListener only while isForeground() finds
 * this tab current on the screen; background tabs just record the change. Find-in-page results go
 * out as ThemeConfig.StatusChangedEvent on the bus instead. Once destroy has run, every load and
 * any pending home page are ignored.
 */
package com.evdetra.browser.app.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evdetra.browser.AppConstants;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.bookmarks.BookmarkStore;
import com.evdetra.browser.core.base.BaseActivity;
import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.core2.ActivityHook;
import com.evdetra.browser.dialogs.LinkMenuDialog;
import com.evdetra.browser.engine.utils.UrlUtils;
import com.evdetra.browser.error.HomepageLoader;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.script.HtmlViewerBridge;
import com.evdetra.browser.scroll.ScrollWebView;

/**
 * One browser tab: a ScrollWebView with its clients (TabEventListener as the WebViewClient and
 * download listener, MenuActionListener as the WebChromeClient) and the tab's state (address,
 * title, icon, loading, desktop and night mode, thumbnail). What the page does is reported to
 * the screen (a PageEventListener) while this tab is the one on screen.
 */
public class FindActionListener {

    /** Text zoom of the text size setting, by its stored index (50%, 75%, 100%, 150%, 200%). */
    private static final int[] TEXT_ZOOMS = {50, 75, 100, 150, 200};

    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/60.0.3112.113 Safari/537.36";

    /** Inverts the page's colours in night mode. */
    private static final float[] NEGATIVE = {
            -1.0f, 0, 0, 0, 255,
            0, -1.0f, 0, 0, 255,
            0, 0, -1.0f, 0, 255,
            0, 0, 0, 1.0f, 0
    };

    /**
     * Bundle keys shared by saveState and restoreState; renaming one means bundles already saved
     * lose that value on restore.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESKTOP = "desktop";
    private static final String KEY_WEBVIEW = "webview";

    /**
     * Package-private so FindActionListenerFactory in this package can assign them. The bookmark
     * store and the lifecycle hook are held for the app graph; the tab makes no call on them.
     */
    com.squareup.otto.Bus bus;
    AppSettings settings;
    LinkMenuDialog linkMenuDialog;
    ActivityHook activityHook;
    BookmarkStore bookmarkStore;

    private final Activity activity;
    private final PageEventListener ui;
    private final ScrollWebView webView;
    private final boolean incognito;
    private final String defaultUserAgent;

    /** The address last asked for or reported by the page; never null. */
    private String url = "";
    private String title = "";
    private Bitmap favicon;
    private Bitmap thumbnail;
    private boolean loading = false;
    /**
     * Starts at 100 so a new tab that has not begun loading a page reads as finished.
     */
    private int progress = 100;
    private boolean desktopMode = false;
    private boolean nightMode = false;
    /**
     * Set while the home page file is being written; any other load clears it, so a late
     * HomepageLoader callback cannot replace the user's page.
     */
    private boolean homepagePending = false;
    /**
     * Once true, the WebView has been destroyed and every load path returns early.
     */
    private boolean destroyed = false;

    /**
     * A null url opens the blank home page (written by HomepageLoader), an empty one leaves the
     * tab empty (for a page's pop-up window, which the WebView fills itself), any other is loaded.
     * When activity is a PageEventListener, the tab reports to it.
     */
    public FindActionListener(Activity activity, String url, boolean incognito) {
        // Must run first: initSettings, called below, reads settings through applySettings.
        BrowserApp.getAppComponent().inject(this);

        this.activity = activity;
        this.incognito = incognito;
        // Stays null when the activity is not a PageEventListener; then every screen report is
        // skipped, and local files are refused without a prompt.
        this.ui = activity instanceof PageEventListener ? (PageEventListener) activity : null;

        webView = new ScrollWebView(activity);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        defaultUserAgent = initSettings(webView.getSettings());

        // One TabEventListener instance serves both roles, so page navigation and downloads go
        // through the same object.
        TabEventListener webClient = new TabEventListener(this, activity);
        webView.setWebViewClient(webClient);
        webView.setDownloadListener(webClient);
        webView.setWebChromeClient(new MenuActionListener(this, activity));

        webView.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                // Only the final count is reported, and only for the tab on screen. For example, 5
                // matches with the second one active give (1, 5), shown as 2/5, while no matches
                // give (-1, 0).
                if (isDoneCounting && isForeground()) {
                    // The find bar shows first + 1, so no match shows as "0/0".
                    bus.post(new ThemeConfig.StatusChangedEvent(numberOfMatches == 0 ? -1 : activeMatchOrdinal, numberOfMatches));
                }
            }
        });

        webView.addLinkLongPressListener(new ScrollWebView.OnLinkLongPressListener() {
            @Override
            public void onLinkLongPress(String link) {
                // Empty links, and activities other than BaseActivity, get no menu.
                if (!TextUtils.isEmpty(link) && FindActionListener.this.activity instanceof BaseActivity) {
                    linkMenuDialog.showLinkMenu((BaseActivity) FindActionListener.this.activity, link, getTitle());
                }
            }
        });

        if (AppConstants.DEBUG) {
            // The debug page dump of the hide script (script/HideRulesManager) calls this object.
            webView.addJavascriptInterface(new HtmlViewerBridge(activity), "HtmlViewer");
        }

        if (url == null) {
            loadHomepage();
        } else if (!url.isEmpty()) {
            loadUrl(url);
        }
    }

    /**
     * Returns the WebView's own user agent, which phone mode goes back to.
     */
    private String initSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Pop-up windows reach MenuActionListener.onCreateWindow only with this set.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The home page is a file of the app.
        webSettings.setAllowFileAccess(true);

        // This runs after webView has been assigned, because applySettings takes the settings from
        // that field rather than from the parameter.
        applySettings();

        if (incognito) {
            webSettings.setSaveFormData(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setGeolocationEnabled(false);
        }
        // Read after the changes above but before any desktop switch, so this is the WebView's own
        // phone string.
        return webSettings.getUserAgentString();
    }

    /**
     * Takes the stored text size and picture setting (at creation, and when the screen comes back).
     */
    public void applySettings() {
        WebSettings webSettings = webView.getSettings();
        int textSize = settings.getTextSizeIndex();
        // A stored index out of range leaves the current zoom as it is; index 3 gives 150%, while
        // index 7 changes nothing.
        if (textSize >= 0 && textSize < TEXT_ZOOMS.length) {
            webSettings.setTextZoom(TEXT_ZOOMS[textSize]);
        }
        webSettings.setBlockNetworkImage(settings.isImageBlocked());
    }

    // ---- the page ----

    /**
     * Loads the address. A local file (other than the home page) is kept back, and the screen
     * asks whether to open it.
     */
    public void loadUrl(final String address) {
        if (address == null || destroyed) {
            return;
        }
        // The home page is also a file address, but it loads through loadUrlUnfiltered directly
        // and so never reaches this prompt.
        if (UrlUtils.isLocalFile(address)) {
            if (ui != null) {
                // The dialog's click listener holds the address; the page loads only if the user
                // confirms, and loadUrlUnfiltered checks destroyed again at that point.
                ui.onLocalUrlBlocked(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadUrlUnfiltered(address);
                    }
                });
            }
            return;
        }
        loadUrlUnfiltered(address);
    }

    private void loadUrlUnfiltered(String address) {
        if (destroyed) {
            return;
        }
        // Any explicit load cancels a pending home page, so a HomepageLoader callback that arrives
        // later is ignored.
        homepagePending = false;
        url = address;
        // Cleared so that onPageFinished, which fills in a title only when it is empty, can take
        // the new page's title.
        title = "";
        webView.loadUrl(address);
        // The address shows at once; the page's own reports follow as it loads.
        if (isForeground() && !UrlUtils.isBlank(address)) {
            ui.updateUrl(address, false);
        }
    }

    /**
     * Writes the blank home page file in the background; loadHomepage(String) then loads it,
     * unless another address was asked for in the meantime.
     */
    public void loadHomepage() {
        homepagePending = true;
        new HomepageLoader(this, activity.getApplication()).load();
    }

    /**
     * Called by HomepageLoader with the file:// address of the blank home page.
     */
    public void loadHomepage(String homepageUrl) {
        // Both checks matter: a newer load clears homepagePending and destroy sets destroyed, and
        // either one drops this late callback.
        if (homepagePending && !destroyed) {
            loadUrlUnfiltered(homepageUrl);
        }
    }

    public void reload() {
        webView.reload();
    }

    public void stopLoading() {
        webView.stopLoading();
        // The finish is reported by hand only when a load was running, so progress and the screen
        // settle; stopping at 40% leaves progress at 100.
        if (loading) {
            onPageFinished(getUrl());
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goForward() {
        webView.goForward();
    }

    /**
     * False while the page is hidden behind a full-screen view (setWebViewVisibility): back then
     * closes that view first.
     */
    public boolean isRoot() {
        return webView.getVisibility() == View.VISIBLE;
    }

    public void setWebViewVisibility(int visibility) {
        webView.setVisibility(visibility);
    }

    // ---- find in page: the result comes as ThemeConfig.StatusChangedEvent on the bus ----

    public void find(String text) {
        if (TextUtils.isEmpty(text)) {
            // For an empty query, the highlights are cleared and (-1, 0) is posted here, which the
            // find bar shows as 0/0.
            webView.clearMatches();
            if (isForeground()) {
                bus.post(new ThemeConfig.StatusChangedEvent(-1, 0));
            }
        } else {
            // Returns at once; the counts arrive later through the FindListener set in the
            // constructor.
            webView.findAllAsync(text);
        }
    }

    public void findNext() {
        // true searches forward and false backward; each step reports again through the same
        // FindListener.
        webView.findNext(true);
    }

    public void findPrevious() {
        webView.findNext(false);
    }

    // ---- modes ----

    /**
     * Switches between the desktop and the phone user agent; the caller reloads the page.
     */
    public void toggleDesktopMode(Activity activity) {
        setDesktopMode(!desktopMode);
    }

    private void setDesktopMode(boolean desktop) {
        desktopMode = desktop;
        // Only the user-agent string changes; the page on screen keeps what it was loaded with
        // until the caller reloads.
        webView.getSettings().setUserAgentString(desktop ? DESKTOP_USER_AGENT : defaultUserAgent);
    }

    public boolean isDesktopMode() {
        return desktopMode;
    }

    /**
     * Night mode draws the page with inverted colours.
     */
    public void setNightMode(boolean night) {
        nightMode = night;
        if (night) {
            Paint paint = new Paint();
            // The colour filter is applied through a hardware layer that uses this paint; turning
            // night mode off drops the layer and the filter with it.
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(NEGATIVE)));
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setOnline(boolean online) {
        webView.setNetworkAvailable(online);
    }

    public boolean isIncognito() {
        return incognito;
    }

    // ---- state ----

    /**
     * The address last asked for or reported by the page, or "".
     */
    public String getUrl() {
        if (url.isEmpty()) {
            // While url is still empty, for example in a pop-up tab the WebView filled itself, the
            // WebView's own address is used, and null becomes "".
            String current = webView.getUrl();
            return current != null ? current : "";
        }
        return url;
    }

    /**
     * The page title, or "" when the page has none yet.
     */
    public String getTitle() {
        return title;
    }

    public Bitmap getFavicon() {
        // An icon from onReceivedIcon takes priority; before one arrives, or after onPageStarted
        // clears it, the WebView's own icon is returned.
        return favicon != null ? favicon : webView.getFavicon();
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getProgress() {
        return progress;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * True for a tab showing no page of the user's: the screen shows its home layout instead.
     */
    public boolean isHome() {
        return UrlUtils.isBlank(getUrl());
    }

    /**
     * True while this is the tab on screen.
     */
    public boolean isForeground() {
        // The check goes through the screen's TabManager, so a tab counts as foreground only while
        // it is that manager's current tab, and never after destroy or when there is no screen.
        return !destroyed && ui != null && ui.getTabManager() != null && ui.getTabManager().getCurrentTab() == this;
    }

    PageEventListener getUi() {
        return ui;
    }

    /**
     * The address, title, desktop mode and the WebView's back/forward list, for TabManager to
     * keep across restarts.
     */
    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putString(KEY_URL, getUrl());
        state.putString(KEY_TITLE, title);
        state.putBoolean(KEY_DESKTOP, desktopMode);
        Bundle webState = new Bundle();
        // Home tabs keep no WebView list and so restore to a fresh home page; a null return from
        // saveState also leaves the key out.
        if (!isHome() && webView.saveState(webState) != null) {
            state.putBundle(KEY_WEBVIEW, webState);
        }
        return state;
    }

    /**
     * Reopens what saveState kept: the WebView's list when it takes it back, else the address.
     */
    public void restoreState(Bundle state) {
        String savedUrl = state.getString(KEY_URL);
        title = state.getString(KEY_TITLE, "");
        // Set before any load so the restored page is fetched with the matching user agent.
        setDesktopMode(state.getBoolean(KEY_DESKTOP, false));
        // A blank saved address rebuilds the home page instead of restoring any WebView history.
        if (UrlUtils.isBlank(savedUrl)) {
            loadHomepage();
            return;
        }
        url = savedUrl;
        Bundle webState = state.getBundle(KEY_WEBVIEW);
        // Falls back to loading the saved address when no list was kept, when the WebView rejects
        // the list, or when it restores without a current page.
        if (webState == null || webView.restoreState(webState) == null || TextUtils.isEmpty(webView.getUrl())) {
            loadUrlUnfiltered(savedUrl);
        }
    }

    /**
     * Stops the page and releases the WebView; the tab is unusable afterwards.
     */
    public void destroy() {
        // Both flags are set first, so a HomepageLoader callback or a dialog confirmation that
        // arrives during or after teardown does nothing.
        destroyed = true;
        homepagePending = false;
        webView.stopLoading();
        ViewParent parent = webView.getParent();
        // Detached from its parent before destroy, so the layout no longer holds the destroyed
        // WebView.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.destroy();
    }

    // ---- page events, from TabEventListener and MenuActionListener ----

    /**
     * Shows this tab's state on the screen: the home layout for a blank page, else the page's
     * address and load state, and the back/forward buttons.
     */
    void showState() {
        if (ui == null) {
            return;
        }
        if (isHome()) {
            ui.showHomeScreen();
            ui.hideProgress();
        } else {
            ui.hideHomeScreen();
            if (loading) {
                ui.onLoadingStarted();
            } else {
                ui.onLoadingFinished();
                ui.hideProgress();
            }
            ui.updateUrl(getUrl(), loading);
        }
        updateNavigation();
    }

    /**
     * The page moved within its history (back, forward, a link): the address and the back and
     * forward buttons follow.
     */
    void onHistoryUpdated(String address) {
        // url and the address bar change only when the address really changes, but the buttons are
        // refreshed on every call, since the history can change without a new address.
        if (address != null && !address.equals(url)) {
            url = address;
            if (isForeground() && !isHome()) {
                ui.updateUrl(url, loading);
            }
        }
        updateNavigation();
    }

    /**
     * The toolbar's back button follows canGoBack and its forward button canGoForward.
     */
    void updateNavigation() {
        if (ui != null && isForeground()) {
            ui.onCanGoBackChanged(canGoBack());
            ui.onCanGoForwardChanged(canGoForward());
        }
    }

    void onPageStarted(String address) {
        // A start of any page other than the home page clears homepagePending; the home page's own
        // start leaves it set.
        if (address != null && !UrlUtils.isHomepage(address)) {
            homepagePending = false;
        }
        if (address != null) {
            url = address;
        }
        loading = true;
        progress = 0;
        // Title and icon are reset so nothing from the previous page shows while the new one
        // loads.
        title = "";
        favicon = null;
        if (isForeground()) {
            if (isHome()) {
                ui.showHomeScreen();
            } else {
                ui.hideHomeScreen();
                ui.onLoadingStarted();
                ui.updateUrl(url, true);
            }
            ui.onPageStarted();
            updateNavigation();
        }
    }

    void onPageFinished(String address) {
        if (address != null) {
            url = address;
        }
        loading = false;
        progress = 100;
        String pageTitle = webView.getTitle();
        // A title from onReceivedTitle takes priority; the WebView's title fills in only when no
        // title event arrived.
        if (!TextUtils.isEmpty(pageTitle) && TextUtils.isEmpty(title)) {
            title = pageTitle;
        }
        if (isForeground()) {
            if (!isHome()) {
                ui.updateUrl(url, false);
                ui.onLoadingFinished();
            }
            updateNavigation();
        }
        // Pages of normal tabs go to the history (incognito tabs leave none).
        if (ui != null && !incognito && !isHome() && !UrlUtils.isInternalUrl(url)) {
            ui.onPageVisited(TextUtils.isEmpty(title) ? url : title, url);
            ui.onHistoryChanged();
        }
    }

    void onProgressChanged(int newProgress) {
        progress = newProgress;
        // Progress that arrives after the load has finished is recorded but not shown.
        if (isForeground() && loading) {
            ui.onProgressChanged(newProgress);
        }
    }

    void onReceivedTitle(String pageTitle) {
        title = pageTitle == null ? "" : pageTitle;
        if (isForeground() && !isHome()) {
            ui.updateUrl(getUrl(), loading);
        }
    }

    void onReceivedIcon(Bitmap icon) {
        // Kept for background tabs as well; only getFavicon reads it, and the next onPageStarted
        // clears it.
        favicon = icon;
    }
}
