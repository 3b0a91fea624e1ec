/*
 * Runs the browser's main screen: it joins the home page, address bar, toolbar, search panels and
 * tabs, and it responds to page and tab events from the browser controller. onCreate injects
 * dependencies, sets up ads, binds the views and handles the launch intent. The other lifecycle
 * callbacks pass through to the lifecycle hook, and a connectivity receiver is registered only
 * while the activity is resumed. Clicks, bus events and search text all lead to loadUrl,
 * searchQuery or the tab-opening methods, which either hand the work to browserController or act
 * on tabManager's current tab. Fullscreen page video is placed in a container on the window's
 * decor view, and its state is kept in fields until onHideCustomView restores the screen.
 */
package com.evdetra.browser.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.adapter.EngineAdapter;
import com.evdetra.browser.ads.AdController;
import com.evdetra.browser.cleaner.ExitAnimationActivity;
import com.evdetra.browser.core.KAddressBar;
import com.evdetra.browser.core.KToolbar;
import com.evdetra.browser.core.KTopSiteGridView;
import com.evdetra.browser.core.base.BaseActivity;
import com.evdetra.browser.core.callback.MessageSink;
import com.evdetra.browser.core.callback.TitleSetter;
import com.evdetra.browser.core.theme.ThemeManager;
import com.evdetra.browser.custom.adapter.BaseRecyclerAdapter;
import com.evdetra.browser.custom.view.WebFrame;
import com.evdetra.browser.tabs.TabConstants;
import com.evdetra.browser.tabs.TabRequest;
import com.evdetra.browser.webview.BrowserViewListener;
import com.evdetra.browser.bookmarks.BookmarkStore;
import com.evdetra.browser.dialogs.DialogSizer;
import com.evdetra.browser.dialogs.LinkMenuDialog;
import com.evdetra.browser.network.NetworkChangeReceiver;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.scroll.BottomSlideBehavior;
import com.evdetra.browser.scroll.ScrollWebView;
import com.evdetra.browser.scroll.TopSlideBehavior;
import com.evdetra.browser.core2.ActivityHook;
import com.evdetra.browser.core2.BrowserQuery;
import com.evdetra.browser.engine.utils.UrlUtils;
import com.evdetra.browser.app.controller.BrowserController;
import com.evdetra.browser.app.controller.FindActionListener;
import com.evdetra.browser.app.controller.PageEventListener;
import com.evdetra.browser.app.controller.TabManager;
import com.evdetra.browser.home.download.DownloadRippleController;
import com.evdetra.browser.home.find.FindLayout;
import com.evdetra.browser.home.qrcodereader.QRCodeReaderActivity;
import com.evdetra.browser.home.recommend.RecommendActivity;
import com.evdetra.browser.home.searchResult.SearchLayout;
import com.evdetra.browser.home.searchResult.SearchResLayout;
import com.evdetra.browser.home.speech.VoiceSearchHelper;
import com.evdetra.browser.home.sponsor.SponsorPanel;
import com.evdetra.browser.model.BlockRules;
import com.evdetra.browser.model.SearchEngine;
import com.evdetra.browser.player.PlayerContainerView;
import com.evdetra.browser.promo.LinkGroup;
import com.evdetra.browser.promo.RatePrompt;
import com.evdetra.browser.sugar_model.History;
import com.evdetra.browser.sugar_model.Recommend;
import com.evdetra.browser.sugar_model.TopSite;
import com.evdetra.browser.tab_switch.KTabSwitcher;
import com.evdetra.browser.util.AnimationHelper;
import com.evdetra.browser.util.KeyboardListener;

import java.util.ArrayList;

/**
 * Abstract main browser activity. Subclasses must supply applyCookieSettings. Helpers such as
 * setEngine, getEngine, context, showToast, setFullscreen and captureScreen are inherited, because
 * none of them is declared here.
 */
public abstract class HomeActivity extends BaseActivity
        implements View.OnClickListener, View.OnLongClickListener,
        BrowserViewListener, PageEventListener {

    /**
     * Read once when the class loads. Its only use is to decide whether the legacy favicon
     * database is opened.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Shared by every tab view that setTabView puts into webFrame, so each tab fills the whole
     * frame.
     */
    private static final ViewGroup.LayoutParams fullSizeLayoutParams =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Used when the fullscreen video container and the ad overlay are added to the decor view, so
     * that both cover the whole window.
     */
    private static final FrameLayout.LayoutParams fullSizeFrameParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * Created in findViews, so every loading or progress call here depends on initBrowser having
     * already run.
     */
    private LoadingProgressController progressController;
    /**
     * The view that sits in webFrame right now. setTabView compares against it so that selecting
     * the same tab again does not re-add its view.
     */
    private View tabView;
    /**
     * The orientation in effect before fullscreen video began. onHideCustomView requests it again
     * on exit.
     */
    private int savedOrientation;
    /**
     * Wraps the page's fullscreen view on the decor view. It exists only between
     * onShowCustomViewWithOrientation and onHideCustomView.
     */
    private PlayerContainerView fullscreenContainer;
    /**
     * Set only when the fullscreen view is a VideoView, or holds one as its focused child, so
     * playback can be stopped and its listeners removed on exit.
     */
    private VideoView videoView;
    /**
     * Non-null while a fullscreen view is showing. A second show request made during that time is
     * refused at once.
     */
    private View customView;
    /**
     * Must receive onCustomViewHidden exactly once per show. Both branches of onHideCustomView
     * call it and then clear it.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Holds the open tabs in both modes and answers getCurrentTab. Almost every navigation action
     * here starts from that answer.
     */
    private TabManager tabManager;
    /**
     * Does the tab work itself: adding, closing, selecting and loading tabs, and tracking
     * incognito state.
     */
    private BrowserController browserController;
    private DownloadRippleController downloadController;
    private LinearLayout bannerContainer;
    private SponsorPanel sponsorPanel;
    /**
     * Null until showSearchEngineDialog runs for the first time. setEngine dismisses it inside a
     * try, so a call made before that point fails silently.
     */
    private MaterialDialog searchEngineDialog;

    protected KToolbar toolbar;
    protected MainBrowserSlidingMenu slidingMenu;
    protected HomeSearchView homeSearchView;
    protected KAddressBar addressBar;
    protected SearchResLayout searchResultLayout;
    protected SearchLayout searchLayout;
    protected FindLayout findLayout;
    protected KTopSiteGridView topSiteGrid;
    protected WebFrame webFrame;
    protected HomeSearchBuzzHistoryView buzzHistoryView;
    protected HomeSearchBuzzHistoryView historyView;
    protected RelativeLayout homeViewLayout;
    protected LinearLayout homeScreenLayout;

    /**
     * These fields are filled by the inject call in onCreate. Every use of them has to come after
     * that call.
     */
    BookmarkStore bookmarkStore;
    com.squareup.otto.Bus eventBus;
    LinkMenuDialog linkMenuDialog;
    AppSettings settings;
    ActivityHook lifecycleManager;
    AdController adManager;

    /**
     * Becomes true on the first back press when only one tab is left, and is cleared 2000 ms
     * later. A second press while it is true exits the app.
     */
    private boolean backPressedOnce = false;
    /**
     * Whether homeViewLayout was visible when fullscreen video began. It is restored in
     * onHideCustomView.
     */
    boolean homeWasVisible;
    /**
     * Created with the activity on the UI thread. The delayed resets and toasts it posts therefore
     * run on that thread.
     */
    Handler handler = new Handler();
    /**
     * The overlay that carries the banner during fullscreen video. It is set to null once removed,
     * so a second removal does nothing.
     */
    LinearLayout adContainer;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters. The inject call fills settings and
        // lifecycleManager. initAds creates adManager, which findViews uses when initBrowser runs.
        // initBrowser reads the night-mode setting before the next line forces it back to false.
        // reloadExploreData needs the top-site grid that findViews binds.
        super.onCreate(savedInstanceState);

        BrowserApp.getComponent().inject(this);
        setContentView(R.layout.main_browser_activity_new);

        initAds();

        initBrowser(savedInstanceState);

        settings.setNightMode(false);

        reloadExploreData();
    }

    /**
     * Creates adManager in every case. MobileAds is initialised only when the configured link
     * group has a non-empty title, which is used as the app id.
     */
    private void initAds() {
        LinkGroup linkGroup = BrowserApp.getConfig().getLinkGroup();

        adManager = new AdController(this);

        String appid = linkGroup.getTitle();
        if (!TextUtils.isEmpty(appid)) {
            MobileAds.initialize(getApplicationContext(), appid);
        }
    }

    /**
     * Any exception from the controller counts as normal mode. During its first call, from
     * initBrowser, browserController is still null, so the exception is caught and the new
     * controller starts out of incognito.
     */
    public boolean isIncognito() {
        boolean incognito = false;
        try {
            incognito = this.browserController.isIncognito();
        } catch (Exception e) {
        }
        return incognito;
    }


    @Override
    public void onPageVisited(String title, String url) {
        if (!this.browserController.isIncognito()
                && title != null
                && !title.contains("data:text/html")
                && !url.contains("data:text/html")
                ) {
            recordHistory(title, url);
        }
    }

    /**
     * Builds the tab model and controller, binds the views and then consumes the launch intent,
     * either as a panic wipe or as a normal intent for the controller. Finally it subscribes to
     * the bus and to keyboard visibility changes.
     */
    void initBrowser(Bundle savedInstanceState) {
        tabManager = new TabManager();
        browserController = new BrowserController(this, isIncognito());
        // When night mode was on at startup, the stored tabs are cleared before any view is bound.
        if (settings.isNightMode()) {
            tabManager.clearTabs();
        }

        findViews();

        // The old WebIconDatabase exists only up to API 18. For those versions it is opened in the
        // app's private "icons" directory so that favicons are stored.
        if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
        }
        // The intent is processed only on a fresh start. After recreation, savedInstanceState is
        // non-null, so the intent is null and nothing is replayed.
        Intent intent = savedInstanceState == null ? getIntent() : null;
        // A launch from the recent-apps list repeats the original intent. In that case the
        // controller receives null instead of reopening the same link.
        final boolean launchedFromHistory = intent != null
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        // A panic trigger wipes the tabs and ends the process, so the lifecycle hook is never told
        // about creation.
        if (isPanicIntent(intent)) {
            setIntent(null);
            panicWipe();
        } else {
            Intent launchIntent = launchedFromHistory ? null : intent;
            browserController.handleIntent(launchIntent);

            // The intent is cleared so that later getIntent calls do not handle the same link a
            // second time.
            setIntent(null);
            lifecycleManager.onActivityCreated(this);
        }
        // Matched by the unregister in onDestroy. The subscriber must not stay registered after
        // the activity is gone.
        eventBus.register(busSubscriber);

        // Hides the bottom toolbar while the soft keyboard is up. It slides the toolbar back in
        // once the keyboard closes, but only if the address bar is still showing.
        KeyboardListener.attach(HomeActivity.this, new KeyboardListener.KeyboardCallback() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardShowing) {
                if (keyboardShowing && toolbar.isVisible()) {
                    toolbar.setVisibility(View.GONE);
                }

                if (!keyboardShowing && addressBar.isVisible() && !toolbar.isVisible()) {
                    AnimationHelper.animateIn(context, toolbar, AnimationHelper.AnimationDirection.TOPFAST);
                }
            }
        });

        new RatePrompt(HomeActivity.this).showStartupDialog();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume. If the receiver is not registered,
        // unregisterReceiver throws IllegalArgumentException, which is ignored here.
        super.onPause();

        try {
            BrowserApp.getAppContext(HomeActivity.this).unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {

        }

        // A finishing incognito activity leaves with a fade and slide-down transition instead of
        // the default one.
        if (isIncognito() && isFinishing()) {
            overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
        }
    }

    /**
     * Switches between the home page and the web content. Each early return skips the
     * refresh-button update at the end: if the home screen is already visible when asked to show,
     * only the loading bar is hidden. When the home screen is newly shown, the history list is
     * reset to mode 0, the first banner is removed and both bars are slid in.
     */
    private void setHomeScreenVisible(boolean showHome) {
        if (showHome) {
            progressController.hideLoading();

            if (this.homeScreenLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            this.homeScreenLayout.setVisibility(View.VISIBLE);
            historyView.setMode(0);

            adManager.removeFirstBanner(bannerContainer);
            showToolbars();
        } else {
            progressController.showLoading();

            if (homeScreenLayout.getVisibility() != View.VISIBLE) {
                return;
            }

            this.homeScreenLayout.setVisibility(View.GONE);
        }
        // The refresh button is shown only while web content is on screen. Callers such as
        // showHomeScreen set it again because of the early returns above.
        this.addressBar.setRefreshVisible(!showHome);
    }


    @Override
    protected void onStop() {
        super.onStop();

        lifecycleManager.onActivityStopped();
    }

    @Override
    protected void onDestroy() {
        // The controller and the bus subscription are released before the framework destroys the
        // activity.
        this.browserController.destroy();
        this.eventBus.unregister(busSubscriber);

        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        lifecycleManager.onActivityStarted(this);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Tab settings and cookies are refreshed every time the activity returns to the foreground.
     * This also covers returning from the system settings or another app.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshState();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context, which is the same context onPause uses to
        // unregister, so the pair always matches.
        BrowserApp.getAppContext(HomeActivity.this).registerReceiver(networkReceiver, filter);

        // If the fullscreen ad was opened while the user was away, its overlay is removed now that
        // the activity is back.
        if (adClicked) {
            removeAdFromFullscreen();
        }
    }


    /**
     * Applies tab settings, syncs the preferences, runs the cookie update and then notifies the
     * lifecycle hook of the resume.
     */
    private void refreshState() {
        tabManager.applySettings();

        this.settings.sync();

        // The cookie update runs on a worker thread. subscribe() starts it and ignores both its
        // result and any error.
        applyCookieSettings()
                .subscribeOn(com.anthonycr.bonsai.Schedulers.worker())
                .subscribe();
        lifecycleManager.onActivityResumed(this);
    }

    /**
     * Supplied by subclasses: an observable that applies the cookie settings. It is started from
     * refreshState on every resume.
     */
    abstract com.anthonycr.bonsai.Observable<Void> applyCookieSettings();

    /**
     * Binds every view, attaches its listener and creates the helpers that need views. Search text
     * from the panels is sent through titleSetter to searchQuery, and chosen links are sent
     * through messageSink to loadUrl.
     */
    private void findViews() {
        this.toolbar = (KToolbar) findViewById(R.id.toolBar);
        this.slidingMenu = (MainBrowserSlidingMenu) findViewById(R.id.slideMenu);
        this.toolbar.setOnToolbarItemListener(toolbarListener);

        // display home search view
        this.homeSearchView = (HomeSearchView) findViewById(R.id.homeSearchView);
        this.homeViewLayout = (RelativeLayout) findViewById(R.id.homeViewLayout);
        this.homeSearchView.setOnSearchViewListener(searchViewListener);

        this.addressBar = (KAddressBar) findViewById(R.id.addressBar);
        this.addressBar.setOnAddressBarListener(addressBarListener);
        this.searchResultLayout = (SearchResLayout) findViewById(R.id.searchResultFrame);
        this.searchLayout = (SearchLayout) findViewById(R.id.searchFrame);
        this.findLayout = (FindLayout) findViewById(R.id.findBrowser);
        this.webFrame = (WebFrame) findViewById(R.id.webView);

        this.homeScreenLayout = (LinearLayout) findViewById(R.id.layoutHomeScreen);
        this.progressController = new LoadingProgressController(this);

        this.homeSearchView.setActivity(this);
        this.searchResultLayout.setActivity(this);
        this.searchLayout.setActivity(this);
        this.slidingMenu.setActivity(this);
        this.findLayout.setActivity(this);

        this.searchResultLayout.setOnSearchListener(titleSetter);
        this.searchResultLayout.setOnURLListener(messageSink);
        this.searchLayout.setOnSearchListener(titleSetter);

        this.topSiteGrid = (KTopSiteGridView) findViewById(R.id.dynamicGrid);
        // A tap on a tile loads its address in the current tab. The add tile opens the
        // recommendation picker.
        this.topSiteGrid.setOnTopSiteListener(new KTopSiteGridView.TopSiteListener() {
            @Override
            public void onSiteClick(int position, TopSite topSite) {
                loadUrl(topSite.getUrl());
            }

            @Override
            public void onAddClick() {
                Intent intent = RecommendActivity.createIntent(HomeActivity.this.context, new RecommendActivity.OnRecommendPickedListener() {
                    @Override
                    public void onRecommendPicked(Recommend recommend) {
                        // A recommendation that is already added is ignored, so the same site
                        // cannot appear twice. A new one is saved before it is shown in the grid.
                        if (!recommend.added()) {
                            TopSite topSite = new TopSite(recommend);
                            topSite.save();
                            topSiteGrid.addSite(topSite);
                        }
                    }
                });
                HomeActivity.this.startActivity(intent);
            }
        });
        this.buzzHistoryView = (HomeSearchBuzzHistoryView) findViewById(R.id.homeSearchBuzz);
        this.historyView = (HomeSearchBuzzHistoryView) findViewById(R.id.homeHistory);
        // Mode 1 is the buzz list and mode 0 the history list. setHomeScreenVisible and
        // reloadExploreData set these same modes again.
        this.buzzHistoryView.setMode(1);
        this.historyView.setMode(0);

        this.buzzHistoryView.setOnSearchListener(titleSetter);
        this.historyView.setOnURLListener(messageSink);

        // The activity always starts in normal mode. This pushes that state to every bar and panel
        // bound above.
        setIncognitoMode(false);

        this.downloadController = new DownloadRippleController(this);

        this.bannerContainer = (LinearLayout) findViewById(R.id.bannerContainer);

        // Banner slot 0 is the home screen banner. The fullscreen overlay uses slot 1.
        this.adManager.showBanner(this.bannerContainer, 0, true);

        // Restores the search engine saved in settings, so the logo and search panels show it from
        // the start.
        setEngine(SearchEngine.findByName(settings.getSearchEngineId()));

        this.buzzHistoryView.setActivity(this);

        this.sponsorPanel = new SponsorPanel(this);
    }

    /**
     * Returns 0 for an empty or blank address without consulting BlockRules. Any non-zero result
     * makes fullscreen video carry the ad overlay.
     */
    private int getBlockRule(String currentUrl) {
        return !TextUtils.isEmpty(currentUrl) && !UrlUtils.isBlank(currentUrl) ? BlockRules.checkUrl(currentUrl) : 0;
    }

    /**
     * Reloads the top-site tiles from the database and returns the buzz list to mode 1.
     */
    private void reloadExploreData() {
        this.topSiteGrid.setDataList(TopSite.getAll());
        buzzHistoryView.setMode(1);
    }


    /**
     * Back, forward, home and tab-switcher actions wait until the sliding menu has hidden. The
     * menu button itself only toggles the menu.
     */
    private KToolbar.ToolbarListener toolbarListener = new KToolbar.ToolbarListener() {
        @Override
        public void onBackClick() {
            slidingMenu.runAfterHide(new MainBrowserSlidingMenu.PendingAction() {
                @Override
                public void execute() {
                    goBack();
                }
            });
        }

        @Override
        public void onForwardClick() {
            slidingMenu.runAfterHide(new MainBrowserSlidingMenu.PendingAction() {
                @Override
                public void execute() {
                    goForward();
                }
            });
        }

        @Override
        public void onMenuClick() {
            if (slidingMenu.getVisibility() == View.VISIBLE) {
                slidingMenu.hide();
            } else {
                slidingMenu.show();
            }
        }

        @Override
        public void onHomeClick() {
            slidingMenu.runAfterHide(new MainBrowserSlidingMenu.PendingAction() {
                @Override
                public void execute() {
                    goHome();
                }
            });
        }

        @Override
        public void onMultiWindowClick() {
            slidingMenu.runAfterHide(new MainBrowserSlidingMenu.PendingAction() {
                @Override
                public void execute() {
                    // A screenshot of the page becomes the tab's thumbnail before the switcher is
                    // filled. Nothing happens if there is no tab or the capture returns null.
                    FindActionListener currentView = tabManager.getCurrentTab();
                    if (currentView != null) {
                        Bitmap screen = captureScreen();
                        if (screen != null) {
                            currentView.setThumbnail(screen);
                            KTabSwitcher tabSwitcher = (KTabSwitcher) findViewById(R.id.tabSwitcher);
                            tabSwitcher.setUIController(HomeActivity.this);
                            tabSwitcher.setTabData(tabManager, browserController.isIncognito());
                            tabSwitcher.setupTheme();
                        }
                    }
                }
            });
        }
    };


    private HomeSearchView.OnSearchViewListener searchViewListener = new HomeSearchView.OnSearchViewListener() {
        @Override
        public void onSearchClick() {
            // Without a tab, both title and address stay empty. A tab showing an inline
            // data:text/html page is treated as untitled, and its address is cleared, so the
            // search panel opens empty instead of showing the data address.
            FindActionListener tab = tabManager.getCurrentTab();
            String title = "";
            String url = "";
            if (tab != null) {
                title = tab.getTitle();
                url = tab.getUrl();
            }
            title = url.contains("data:text/html") ? "Untitled" : title;
            url = TextUtils.equals(title, "Untitled") ? "" : url;
            searchLayout.show(url);
        }

        @Override
        public void onVoiceClick() {
            if (VoiceSearchHelper.isSpeechAvailable(context)) {
                // Request code 18 is the voice search code that onActivityResult waits for.
                VoiceSearchHelper.startVoiceSearch(context, 18);
            } else {
                BrowserQuery.showToast(HomeActivity.this, "Sorry, voice recognition is not available.");
            }
        }

        @Override
        public void onLogoClick() {
            showSearchEngineDialog();
        }
    };


    private KAddressBar.AddressBarListener addressBarListener = new KAddressBar.AddressBarListener() {
        // Asks for the camera only when it has not yet been granted. After a grant the QR reader
        // starts with request code 20. A denial does nothing.
        @Override
        public void onQrClick() {
            com.anthonycr.grant.PermissionsManager
                    .getInstance()
                    .requestPermissionsIfNecessaryForResult(HomeActivity.this, new String[]{android.Manifest.permission.CAMERA}, new com.anthonycr.grant.PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            Intent intent = QRCodeReaderActivity.createIntent(HomeActivity.this);
                            startActivityForResult(intent, 20);
                        }

                        @Override
                        public void onDenied(String permission) {

                        }
                    });

        }

        @Override
        public void onRefreshClick() {
            // getValidTab returns null for internal or blank pages, so refresh and stop do nothing
            // on those pages.
            FindActionListener currentView = getValidTab();
            if (currentView != null) {
                currentView.reload();
            }
        }

        @Override
        public void onStopClick() {
            FindActionListener currentView = getValidTab();
            if (currentView != null) {
                currentView.stopLoading();
            }
        }

        @Override
        public void onSearchClick() {
            FindActionListener tab = tabManager.getCurrentTab();
            String title = "";
            String url = "";
            if (tab != null) {
                title = tab.getTitle();
                url = tab.getUrl();
            }
            title = url.contains("data:text/html") ? "Untitled" : title;
            url = TextUtils.equals(title, "Untitled") ? "" : url;
            searchResultLayout.show(url);
        }
    };


    /**
     * Receives search text from the search panels and the buzz list, and runs it as a search.
     */
    private TitleSetter titleSetter = new TitleSetter() {
        @Override
        public void showTitle(String title) {
            searchQuery(title);
        }
    };

    /**
     * Receives chosen addresses from the result panel and the history list, and loads each one as
     * a URL.
     */
    private MessageSink messageSink = new MessageSink() {
        @Override
        public void deliver(String target) {

            loadUrl(target);
        }
    };


    /**
     * Otto subscriber registered in initBrowser. Its methods run when matching events are posted
     * on the bus.
     */
    private final Object busSubscriber = new Object() {
        @com.squareup.otto.Subscribe
        public void loadHistory(TabRequest.TabFlags ignored) {
        }

        @com.squareup.otto.Subscribe
        public void loadUrlInNewTab(TabRequest.NewTabRequest request) {
            if (request.openMode == TabRequest.NewTabRequest.OpenMode.NEW_TAB) {
                setIncognitoMode(false);
                openUrlInNewTab(request.url, false, true);
            } else if (request.openMode == TabRequest.NewTabRequest.OpenMode.BACKGROUND) {
                openNewTab(request.url, false);
            } else if (request.openMode == TabRequest.NewTabRequest.OpenMode.INCOGNITO) {
                setIncognitoMode(true);
                openUrlInNewTab(request.url, true, true);
            }
        }

        @com.squareup.otto.Subscribe
        public void bookmarkChanged(TabConstants.TabSlot ignored) {
            refreshCurrentTab();
        }

        @com.squareup.otto.Subscribe
        public void bookmarkDeleted(TabConstants.TabSlotRemoved ignored) {
            refreshCurrentTab();
        }

        @com.squareup.otto.Subscribe
        public void searchEngineChanged(TabRequest.TabUrl url) {
            // The event's url field carries an engine name. A name that matches no engine is
            // ignored.
            SearchEngine se = SearchEngine.findByName(url.getUrl());
            if (se != null) {
                setEngine(se);
            }
        }

        private void refreshCurrentTab() {
            tabManager.getCurrentTab();
        }
    };


    /**
     * Set when the fullscreen ad is opened, closed or leaves the app. onResume uses it to remove
     * the overlay.
     */
    boolean adClicked = false;
    /**
     * Counts ad loads in one fullscreen session, modulo 5. The reminder toasts are posted only
     * when the count is 0.
     */
    int adImpressions = 0;

    private final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver() {
        @Override
        public void onConnectivityChanged(boolean connected) {
            // Keeps the tab model informed about connectivity. The receiver is active only between
            // onResume and onPause.
            tabManager.setOnline(connected);
        }
    };

    /**
     * Flips the mode and reports the new one in a toast. The return value tells the caller whether
     * tabManager still reports open tabs.
     */
    public boolean toggleIncognitoMode() {
        setIncognitoMode(!browserController.isIncognito());
        BrowserQuery.showToast(this, "You are in " + ((browserController.isIncognito()) ? "Incognito" : "Normal") + " mode");

        return tabManager.hasOpenTabs();
    }

    /**
     * Applies the mode to the activity and the controller, then to every bar and panel, and
     * finally asks the controller to announce the change.
     */
    private void setIncognitoMode(boolean isIncognito) {
        applyIncognito(isIncognito);
        browserController.setIncognito(isIncognito);
        searchResultLayout.setIncognitoMode(isIncognito);
        searchLayout.setIncognitoMode(isIncognito);
        this.toolbar.setIncognitoMode(isIncognito);
        this.addressBar.setIncognitoMode(isIncognito);
        browserController.notifyModeChanged();
    }

    /**
     * Returns the current tab only when it shows a real page. It returns null when there is no
     * tab, when the address is internal, or when the address is empty after trimming.
     */
    public FindActionListener getValidTab() {
        FindActionListener currentView = tabManager.getCurrentTab();
        String url = currentView != null ? currentView.getUrl() : null;

        return currentView != null && !UrlUtils.isInternalUrl(url) && !TextUtils.equals(url.trim(), "")
                ? currentView : null;
    }

    /**
     * Find-in-page opens only for a real page. The bottom toolbar slides away so it does not cover
     * the find bar.
     */
    public void showFindBar() {
        FindActionListener currentView = getValidTab();
        if (currentView != null) {
            findLayout.setTab(currentView);
            findLayout.show();

            if (toolbar.isVisible()) {
                AnimationHelper.animateOut(HomeActivity.this, toolbar, AnimationHelper.AnimationDirection.BOTTOM);
            }
        }
    }

    /**
     * Brings the toolbar back first, then closes the find bar, which reverses showFindBar.
     */
    public void hideFindBar() {
        if (!toolbar.isVisible()) {
            AnimationHelper.animateIn(HomeActivity.this, toolbar, AnimationHelper.AnimationDirection.TOP);
        }

        findLayout.hide();
    }

    @Override
    public void onBackPressed() {
        FindActionListener currentForegroundTab = this.tabManager.getCurrentTab();
        if (this.searchResultLayout.isShowing()) {
            searchResultLayout.hide();
        } else if (this.searchLayout.isShowing()) {
            searchLayout.hide();
        } else if (this.slidingMenu.isShowing()) {
            this.slidingMenu.hide();
        } else if (this.topSiteGrid.isEditMode()) {
            this.topSiteGrid.stopEditMode();
        } else if (this.findLayout.isShowing()) {
            hideFindBar();
        } else if (findViewById(R.id.tabSwitcher).getVisibility() == View.VISIBLE) {
            KTabSwitcher switcher = (KTabSwitcher) findViewById(R.id.tabSwitcher);
            switcher.beginSelection();
        } else if (currentForegroundTab != null) {
            if (currentForegroundTab.canGoBack()) {
                if (!currentForegroundTab.isRoot()) {
                    this.onHideCustomView();
                } else {
                    currentForegroundTab.goBack();
                }
            } else if (this.customView == null && this.customViewCallback == null) {
                if (this.tabManager.getTabCount(this.isIncognito()) == 1) {
                    // a second back press within two seconds exits
                    if (!this.backPressedOnce) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HomeActivity.this.backPressedOnce = false;
                            }
                        }, 2000);

                        this.backPressedOnce = true;
                        showToast("Please click BACK to exit again");
                    } else {
                        this.exitApp();
                    }

                } else {
                    // Closes the tab on screen in the current mode rather than leaving the app.
                    this.closeTab(this.tabManager.getCurrentIndex(), this.isIncognito());
                }
            } else {
                // A fullscreen view is showing, or its callback is still pending, so back ends
                // fullscreen instead.
                this.onHideCustomView();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The exit animation runs at once only when the rating prompt was not shown. If it was shown,
     * exit waits for the user to confirm. In both cases the exit listener finishes the activity
     * and then kills the process.
     */
    public void exitApp() {
        boolean ratingShown = RatePrompt.showRatingPromptWithCallback(HomeActivity.this, new RatePrompt.Callback() {
            @Override
            public void onConfirm() {
                ExitAnimationActivity.setExitListener(new ExitAnimationActivity.OnExitListener() {
                    @Override
                    public void onExit() {
                        HomeActivity.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                HomeActivity.this.startActivity(ExitAnimationActivity.createIntent(HomeActivity.this, HomeActivity.this));
            }
        });

        if (!ratingShown) {
            ExitAnimationActivity.setExitListener(new ExitAnimationActivity.OnExitListener() {
                @Override
                public void onExit() {
                    HomeActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            startActivity(ExitAnimationActivity.createIntent(HomeActivity.this, HomeActivity.this));
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Long clicks are always consumed, so no default long-press behaviour runs.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    /**
     * Lists the configured engines with the saved one marked. Choosing an entry applies that
     * engine and saves its name, and setEngine then dismisses the dialog.
     */
    public void showSearchEngineDialog() {
        ArrayList<SearchEngine> list = BrowserApp.getConfig().getSearchEngines();
        final EngineAdapter adapter = new EngineAdapter(context, list);
        adapter.setSelectedEngine(SearchEngine.findByName(settings.getSearchEngineId()));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                setEngine((SearchEngine) adapter.getItem(position));
                settings.setSearchEngineId(((SearchEngine) adapter.getItem(position)).getName());
            }
        });

        this.searchEngineDialog = new MaterialDialog.Builder(context)
                .backgroundColorRes(ThemeManager.current.isNight() ? R.color.material_grey_600 : R.color.white)
                .adapter(adapter, null).build();
        // Each row gets a divider created with the value 16.
        this.searchEngineDialog.getRecyclerView().addItemDecoration(createDivider(16));
        this.searchEngineDialog.show();
    }

    @Override
    public void setEngine(SearchEngine engine) {
        super.setEngine(engine);

        try {
            homeSearchView.updateLogo();
            searchResultLayout.reset();
            searchLayout.resetSearch();

            this.searchEngineDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 18 is the voice search request code used in onVoiceClick. An empty or missing result is
        // ignored.
        if (requestCode == 18) {
            String query = VoiceSearchHelper.extractSpeechResult(data);
            if (!TextUtils.isEmpty(query)) {
                // Engines of type 0 get the spoken text, URL-encoded, prefixed with "query=" before
                // it is turned into a search URL.
                if (this.getEngine().getType() == 0) {
                    searchQuery("query=" + Uri.encode(query));
                } else {
                    searchQuery(query);
                }
            }
        }
        // 20 is the QR reader's request code used in onQrClick.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            searchQuery(data.getStringExtra("text"));
        }
        // 19 is the file chooser request code used in onShowFileChooser.
        if (requestCode == 19 && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared once answered, so onShowFileChooser does not answer the same callback a
            // second time.
            filePathCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer to a permission asked through the permission manager (the QR reader's camera).
        com.anthonycr.grant.PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Hides the home screen and resets progress even when the text is empty. Non-empty text is
     * trimmed and turned into a search address with the engine's URL plus "%s". Without a tab, a
     * new shown tab is opened with it. Otherwise the current page is stopped and the controller
     * loads the address.
     */
    public void searchQuery(String urlOrQuery) {
        setHomeScreenVisible(false);
        this.progressController.resetProgress();
        FindActionListener currentView = tabManager.getCurrentTab();
        if (!urlOrQuery.isEmpty()) {
            String enginePattern = getEngine().getSearchUrl() + "%s";
            String trimmed = urlOrQuery.trim();
            if (currentView == null) {
                openNewTab(UrlUtils.buildSearchUrl(trimmed, true, enginePattern), true);
            }

            if (currentView != null) {
                currentView.stopLoading();
                browserController.loadUrl(UrlUtils.buildSearchUrl(trimmed, true, enginePattern));
            }
        }
    }

    /**
     * Same flow as searchQuery, but the trimmed text is loaded as it is, without any search
     * address. Without a current tab, the controller opens it in a new shown tab.
     */
    public void loadUrl(final String trimmed) {
        setHomeScreenVisible(false);
        this.progressController.resetProgress();
        FindActionListener currentView = tabManager.getCurrentTab();
        if (!trimmed.isEmpty()) {
            String trim = trimmed.trim();
            if (currentView == null) {
                browserController.addTab(trim, true);
            }

            if (currentView != null) {
                currentView.stopLoading();
                browserController.loadUrl(trim);
            }
        }
    }

    /**
     * True only for an intent whose action is the panic trigger string. A null intent is not a
     * panic.
     */
    static boolean isPanicIntent(Intent intent) {
        return intent != null && "info.guardianproject.panic.action.TRIGGER".equals(intent.getAction());
    }

    /**
     * Opens and removes a blank tab, clears all tabs and then ends the process with status 1.
     * Nothing after the exit call runs.
     */
    void panicWipe() {
        tabManager.newTab(this, "", false);
        tabManager.removeTab(0, false);
        tabManager.clearTabs();
        onPageUpdated();
        System.exit(1);
    }

    void forwardIntent(Intent intent) {
        browserController.dispatchIntent(intent);
    }

    /**
     * Tabs are saved only when the user has chosen to restore them.
     */
    void saveTabs() {
        if (settings.shouldRestoreTabs()) {
            tabManager.saveTabs();
        }
    }

    /**
     * Blank addresses are skipped. The database write runs on the app executor, and its state,
     * null and SQLite errors are dropped so that history failures never reach the UI.
     */
    void recordHistory(final String title, final String url) {
        if (UrlUtils.isBlank(url)) {
            return;
        }

        BrowserApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    History.visitHistoryItem(url, title);
                } catch (IllegalStateException | NullPointerException | SQLiteException e) {

                }
            }
        });
    }

    /**
     * A view can have only one parent, so it is detached before being added elsewhere. A null view
     * or a non-ViewGroup parent is left as it is.
     */
    private static void removeFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        savedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

        onShowCustomViewWithOrientation(view, callback, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onShowCustomViewWithOrientation(View view, WebChromeClient.CustomViewCallback callback, int orientationRequested) {
        final FindActionListener tab = tabManager.getCurrentTab();
        if (view == null || customView != null) {
            if (callback != null) {
                try {
                    callback.onCustomViewHidden();
                } catch (Exception e) {

                }
            }
            return;
        }

        try {
            view.setKeepScreenOn(true);
        } catch (SecurityException ignored) {

        }
        // Stored so onHideCustomView can restore the home layout to the same visibility.
        homeWasVisible = this.homeViewLayout.getVisibility() == View.VISIBLE;
        this.homeViewLayout.setVisibility(View.GONE);

        // Saved before the new orientation is requested, so onHideCustomView can restore the
        // orientation the user had.
        savedOrientation = getRequestedOrientation();
        customViewCallback = callback;
        customView = view;

        // Ad counters start fresh for each fullscreen session.
        adClicked = false;
        adImpressions = 0;
        setRequestedOrientation(orientationRequested);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new PlayerContainerView(this, this);

        // The VideoView is either the view itself or the focused child of a FrameLayout. Its
        // completion ends fullscreen through PlaybackListener.
        if (view instanceof FrameLayout) {
            FrameLayout contents = (FrameLayout) this.customView;
            if (contents.getFocusedChild() instanceof VideoView) {
                videoView = (VideoView) ((FrameLayout) view).getFocusedChild();
                videoView.setOnErrorListener(new PlaybackListener());
                videoView.setOnCompletionListener(new PlaybackListener());
            }
        } else if (view instanceof VideoView) {
            videoView = (VideoView) view;
            videoView.setOnErrorListener(new PlaybackListener());
            videoView.setOnCompletionListener(new PlaybackListener());
        }

        fullscreenContainer.setContentView(this.customView);
        // The container covers the whole window above the normal layout.
        decor.addView(fullscreenContainer, fullSizeFrameParams);

        adContainer = new LinearLayout(this);
        adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        fullscreenContainer.setKeepScreenOn(true);

        // Only pages with a non-zero block rule get the ad overlay. Without a tab, the rule is 0.
        int blockRule = tab != null ? getBlockRule(tab.getUrl()) : 0;

        if (blockRule != 0) {
            decor.addView(adContainer, fullSizeFrameParams);
            adView = this.adManager.showBanner(adContainer, 1, false);
            if (adView != null) {
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Counting loads 1 to 6 gives counts of 0, 1, 2, 3, 4 and 0 before this
                        // check. The toasts are therefore posted on the first and sixth load, 5 s
                        // after the load and then 2 s later.
                        if (adImpressions == 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("Please hide advertisement.");

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("Please click it or donate.");
                                        }
                                    }, 2000);
                                }
                            }, 5000);
                        }
                        adImpressions++;
                        adImpressions %= 5;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdOpened() {
                        // Opening the ad, leaving the app for it or closing it all remove the
                        // overlay. The flag also makes onResume remove it.
                        adClicked = true;
                        removeAdFromFullscreen();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        adClicked = true;
                        removeAdFromFullscreen();
                    }

                    @Override
                    public void onAdClosed() {
                        adClicked = true;
                        removeAdFromFullscreen();
                    }
                });
            }
        }
        decor.requestLayout();
        // Fullscreen is applied after the decor has been laid out again. The tab's WebView is then
        // hidden so only the video stays visible.
        setFullscreen(true);

        if (tab != null) {
            tab.setWebViewVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the banner and its container only when both exist. Setting the container to null
     * makes any repeated call a no-op, and errors are only printed.
     */
    private void removeAdFromFullscreen() {
        try {
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            if (decor != null && adContainer != null && adView != null) {

                adManager.removeBanner(adContainer, adView);
                decor.removeView(adContainer);
                adContainer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHideCustomView() {
        final FindActionListener tab = tabManager.getCurrentTab();
        if (customView != null && customViewCallback != null && tab != null) {
            // Restores the visibility that homeViewLayout had before fullscreen, and shows the
            // tab's WebView again.
            this.homeViewLayout.setVisibility(homeWasVisible ? View.VISIBLE : View.GONE);
            tab.setWebViewVisibility(View.VISIBLE);
            fullscreenContainer.releaseController();

            int blockRule = getBlockRule(tab.getUrl());
            if (blockRule != 0) {
                removeAdFromFullscreen();
            }
            try {
                customView.setKeepScreenOn(false);
            } catch (SecurityException ignored) {

            }

            // Returns to the user's own fullscreen preference instead of simply turning fullscreen
            // off.
            setFullscreen(isFullScreenPreferred());

            if (fullscreenContainer != null) {
                // Detaches the container from the decor and empties it, so the page's view has no
                // parent and can be reused.
                ViewGroup parent = (ViewGroup) fullscreenContainer.getParent();
                if (parent != null) {
                    parent.removeView(fullscreenContainer);
                }

                fullscreenContainer.removeAllViews();
            }

            fullscreenContainer = null;
            customView = null;

            // Listeners are removed so a late completion or error cannot call onHideCustomView again.
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.setOnErrorListener(null);
                videoView.setOnCompletionListener(null);
                videoView = null;
            }
            if (customViewCallback != null) {
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception ignored) {

                }
            }
            customViewCallback = null;

            // Remember to set orientation back to its original value
            setRequestedOrientation(savedOrientation);
            // An interstitial ad is requested every time fullscreen ends this way.
            adManager.showInterstitial();
        } else if (customViewCallback != null) {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Exception ignored) {

            }
            customViewCallback = null;
        }
    }


    @Override
    public synchronized void onCreateWindow(Message resultMsg) {
        if (resultMsg == null) {
            return;
        }

        boolean isReady = openNewTab("", true);
        if (!isReady) {
            return;
        }

        // The new tab is the last tab of the mode on screen. For example, with 3 tabs in that
        // mode it is index 2.
        FindActionListener newTab = tabManager.getTab(tabManager.getTabCount(isIncognito()) - 1, isIncognito());
        if (newTab != null) {
            WebView childView = newTab.getWebView();
            if (childView != null) {
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childView);
                resultMsg.sendToTarget();
            }
        }
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // The callback gets exactly one answer: the picked file in onActivityResult, or null.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        // Accepts any openable file type. The chooser result returns through request code 19.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        try {
            startActivityForResult(Intent.createChooser(intent, "Choose a file"), 19);
        } catch (android.content.ActivityNotFoundException e) {
            this.filePathCallback.onReceiveValue(null);
            this.filePathCallback = null;
        }
    }

    /**
     * The page's pending file-chooser callback. It is non-null only between onShowFileChooser and
     * its single answer.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onNavigate(String url, boolean isNewTab) {
        if (isNewTab) {
            openNewTab(url, true);
        } else {
            loadUrl(url);
        }
    }

    public void playDownloadRipple() {
        this.downloadController.playRippleAnimation();
    }

    public void goHome() {
        // Reads the home-screen visibility before the controller shows tabs and a new tab is added
        // in the current mode. The home view is shown again only if the home screen was visible
        // before the call.
        this.progressController.hideLoading();

        boolean homeVisible = this.homeScreenLayout.getVisibility() == View.VISIBLE;
        this.browserController.showTabs();
        addNewTab(isIncognito());
        if (homeVisible) {
            showHomeView();
        }
    }

    public void showHomeView() {
        this.homeViewLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onTabAdded(FindActionListener tab) {
        browserController.closeTab(tabManager.addTab(tab, false), false);
    }

    @Override
    public void onTabRemoved(FindActionListener tab) {
        browserController.closeTab(tab);
    }

    @Override
    public TabManager getTabManager() {
        return tabManager;
    }

    @Override
    public void showToolbars() {
        if (!addressBar.isVisible()) {
            AnimationHelper.animateIn(HomeActivity.this, addressBar, AnimationHelper.AnimationDirection.BOTTOMFAST);
        }

        if (!toolbar.isVisible()) {
            AnimationHelper.animateIn(HomeActivity.this, toolbar, AnimationHelper.AnimationDirection.TOPFAST);
        }
    }

    @Override
    public void closeAllTabs(boolean incognito) {
        browserController.closeAllTabs(incognito);
    }


    @Override
    public void setTabView(View view) {
        if (tabView != view) {
            removeFromParent(view);
            removeFromParent(tabView);
            webFrame.addView(view, 0, fullSizeLayoutParams);

            // Scroll-aware web views get behaviours that slide the toolbar and address bar as the
            // page scrolls.
            if (view instanceof ScrollWebView) {
                new BottomSlideBehavior(toolbar).attachTo((ScrollWebView) view);
                new TopSlideBehavior(addressBar).attachTo((ScrollWebView) view);
            }

            view.requestFocus();
            this.tabView = view;
            this.showToolbars();
        }
    }

    @Override
    public void addNewTab(boolean incognito) {
        setIncognitoMode(incognito);
        openUrlInNewTab(null, incognito, true);
    }

    @Override
    public void closeTab(int index, boolean incognito) {
        browserController.closeTab(index, incognito);
    }

    @Override
    public void onPageStarted() {

    }

    @Override
    public void showHomeScreen() {
        setHomeScreenVisible(true);
        addressBar.setRefreshVisible(false);
        addressBar.setText("");
    }

    @Override
    public void selectTab(int index, boolean incognito) {
        setIncognitoMode(incognito);
        loadTabAt(index, incognito);
    }

    @Override
    public void hideHomeScreen() {
        setHomeScreenVisible(false);
        addressBar.setRefreshVisible(true);
    }

    @Override
    public void updateUrl(String url, boolean isLoading) {
        FindActionListener currentTab = tabManager.getCurrentTab();
        if (isLoading && !UrlUtils.isBlank(url)) {
            // address bar display mode: 0 = domain, 1 = full url, 2 = page title
            switch (2) {
                case 0: {
                    String domain = BrowserQuery.stripUrl(url.replaceFirst("http://", ""));
                    addressBar.setText(domain);
                    break;
                }
                case 1:
                    addressBar.setText(url);
                    break;
                case 2:
                    if (currentTab != null && !currentTab.getTitle().isEmpty()) {
                        addressBar.setText(currentTab.getTitle());
                        break;
                    }
                    addressBar.setText(getString(R.string.untitled));
                    break;
                default:
                    break;
            }
        } else {
            String text = UrlUtils.isBlank(url) ? "" : url;
            addressBar.setText(text);
        }
    }

    /**
     * Always returns true once the controller has been asked to add the tab.
     */
    public synchronized boolean openNewTab(String url, boolean show) {
        browserController.addTab(url, show);
        return true;
    }

    public synchronized boolean openUrlInNewTab(String url, boolean isIncognito, boolean switchToTab) {
        browserController.addTab(url, isIncognito, switchToTab);
        return true;
    }

    private synchronized void loadTabAt(int index, boolean incognito) {
        browserController.selectTab(index, incognito);
    }

    public void goForward() {
        // Does nothing when there is no tab or no forward history. After a move, both bars are
        // slid back into view.
        FindActionListener tab = tabManager.getCurrentTab();
        if (tab != null && tab.canGoForward()) {
            tab.goForward();
            showToolbars();
        }
    }

    public void goBack() {
        // Does nothing when there is no tab or no back history. After a move, both bars are slid
        // back into view.
        FindActionListener tab = tabManager.getCurrentTab();
        if (tab != null && tab.canGoBack()) {
            tab.goBack();
            showToolbars();
        }
    }

    @Override
    public void onPageUpdated() {

    }

    @Override
    public void onLocalUrlBlocked(DialogInterface.OnClickListener toLoadNoFilter) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(HomeActivity.this)
                .setCancelable(true)
                .setTitle(R.string.title_warning)
                .setMessage(R.string.message_blocked_local)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.action_open, toLoadNoFilter);
        DialogSizer.sizeDialog(this, dialog.show());
    }

    @Override
    public void onProgressChanged(int progress) {
        // Progress is drawn only while the web frame is visible, so the home screen never shows a
        // progress bar.
        if (webFrame.getVisibility() == View.VISIBLE) {
            this.progressController.advanceProgress(progress);
        }
    }

    @Override
    public void onMessage(int messageId) {
        BrowserQuery.showToast(this, messageId);
    }

    @Override
    public void onLoadingStarted() {
        // Shows the progress bar and switches the address bar into its loading state.
        this.progressController.show();
        addressBar.setLoading(true);
    }

    @Override
    public void onCanGoForwardChanged(boolean canGoForward) {
        toolbar.setForwardEnabled(canGoForward);
    }

    @Override
    public void hideProgress() {
        this.progressController.hideAndReset();
    }

    @Override
    public void onCanGoBackChanged(boolean canGoBack) {
        toolbar.setBackwardEnabled(canGoBack);
    }

    @Override
    public void onLoadingFinished() {
        // Ends the loading state at once but hides the bar after a delay, so a full bar stays
        // visible briefly.
        addressBar.setLoading(false);
        this.progressController.hideWithDelay();
    }

    @Override
    public void onHistoryChanged() {
    }

    public void toggleNightMode() {
        // Otto delivers the event synchronously. The lines that follow read ThemeManager.current
        // after the post, so they see the new mode only if a subscriber updated it during
        // delivery.
        this.eventBus.post(new ThemeManager.ThemeChangedEvent(!ThemeManager.current.isNight()));
        applyNightTheme(ThemeManager.current.isNight());
        settings.setNightMode(ThemeManager.current.isNight());
        tabManager.setNightMode(ThemeManager.current.isNight());
        // The mask view is shown only in night mode.
        findViewById(R.id.viewMask).setVisibility(!ThemeManager.current.isNight() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onTabReady(int position, boolean incognito) {
    }

    @Override
    public void onStateReset() {
    }

    @Override
    public void onTabCountChanged(int normalCount, int incognitoCount) {
        if (browserController.isIncognito()) {
            toolbar.setTabCount(incognitoCount);
        } else {
            toolbar.setTabCount(normalCount);
        }
    }

    @Override
    public void onTabClosed(int position, boolean incognito) {
    }

    /**
     * Used on the fullscreen VideoView. Completion ends fullscreen through onHideCustomView, and
     * onError returns false so the error counts as unhandled.
     */
    private class PlaybackListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            onHideCustomView();
        }
    }

}
