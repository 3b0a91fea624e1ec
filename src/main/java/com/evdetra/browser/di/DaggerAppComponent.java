package com.evdetra.browser.di;

import android.app.Application;
import android.content.Context;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.BrowserAppMembersInjector;
import com.evdetra.browser.bookmarks.BookmarkStore;
import com.evdetra.browser.bookmarks.BookmarkStoreFactory;
import com.evdetra.browser.app.controller.BrowserController;
import com.evdetra.browser.app.controller.BrowserControllerMembersInjector;
import com.evdetra.browser.app.controller.FindActionListener;
import com.evdetra.browser.app.controller.FindActionListenerFactory;
import com.evdetra.browser.app.controller.MenuActionListener;
import com.evdetra.browser.app.controller.MenuActionListenerFactory;
import com.evdetra.browser.app.controller.TabEventListener;
import com.evdetra.browser.app.controller.TabEventListenerMembersInjector;
import com.evdetra.browser.app.controller.TabManager;
import com.evdetra.browser.app.controller.TabManagerMembersInjector;
import com.evdetra.browser.core2.ActivityHook;
import com.evdetra.browser.core2.ActivityHookFactory;
import com.evdetra.browser.core2.ActivityHookMembersInjector;
import com.evdetra.browser.core2.HostFilter;
import com.evdetra.browser.core2.HostFilterFactory;
import com.evdetra.browser.core2.HostFilterMembersInjector;
import com.evdetra.browser.dialogs.LinkMenuDialog;
import com.evdetra.browser.dialogs.LinkMenuDialogFactory;
import com.evdetra.browser.dialogs.LinkMenuDialogMembersInjector;
import com.evdetra.browser.error.HomepageLoader;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.app.inject.AppSettingsFactory;
import com.evdetra.browser.app.settings.SettingsConsumer;
import com.evdetra.browser.app.settings.SettingsConsumerMembersInjector;
import com.evdetra.browser.core.base.TButton;
import com.evdetra.browser.core.base.TButtonMembersInjector;
import com.evdetra.browser.core.base.TLinearLayout;
import com.evdetra.browser.core.base.TLinearLayoutMembersInjector;
import com.evdetra.browser.core.base.TRelatedLayout;
import com.evdetra.browser.core.base.TRelatedLayoutMembersInjector;
import com.evdetra.browser.core.base.TTextView;
import com.evdetra.browser.core.base.TTextViewMembersInjector;
import com.evdetra.browser.custom.view.grid.ExpandableGridView;
import com.evdetra.browser.custom.view.grid.ExpandableGridViewMembersInjector;
import com.evdetra.browser.home.HomeActivity;
import com.evdetra.browser.home.HomeMembersInjector;
import com.evdetra.browser.home.bookmark.BookmarkActivity;
import com.evdetra.browser.home.bookmark.BookmarkActivityInjector;
import com.evdetra.browser.home.download.ChooseSaveDownloadActivity;
import com.evdetra.browser.home.download.ChooseSaveDownloadActivity_MembersInjector;
import com.evdetra.browser.home.download.DownloadActivity;
import com.evdetra.browser.home.download.DownloadActivity_MembersInjector;
import com.evdetra.browser.home.history.HistoryActivity;
import com.evdetra.browser.home.history.HistoryActivity_MembersInjector;
import com.evdetra.browser.home.setting.SettingActivity;
import com.evdetra.browser.home.setting.SettingActivityMembersInjector;
import com.evdetra.browser.home.setting.SettingAdvancedActivity;
import com.evdetra.browser.home.setting.SettingAdvancedActivityMembersInjector;
import com.evdetra.browser.home.setting.SettingStorageActivity;
import com.evdetra.browser.home.setting.SettingStorageActivityMembersInjector;
import com.evdetra.browser.home.setting.SettingTranslateActivity;
import com.evdetra.browser.home.setting.SettingTranslateActivityMembersInjector;
import com.evdetra.browser.home.setting.SettingUserDataActivity;
import com.evdetra.browser.home.setting.SettingUserDataActivityMembersInjector;
import com.evdetra.browser.service.DownloadService;
import com.evdetra.browser.service.DownloadServiceInjector;

/**
 * Each AppComponent overload delegates to one injector field. initialize assigns every field
 * exactly once, from the private constructor, so inject works on any built instance.
 */
public final class DaggerAppComponent implements AppComponent {
    private b.a_2<BrowserApp> browserAppInjector;

    private b.a_2<HomeActivity> mainActivityInjector;

    private b.a_2<HistoryActivity> historyActivityInjector;

    private b.a_2<SettingActivity> settingActivityInjector;

    private b.a_2<SettingAdvancedActivity> settingAdvancedActivityInjector;

    private b.a_2<SettingStorageActivity> settingStorageActivityInjector;

    private b.a_2<SettingTranslateActivity> settingTranslateActivityInjector;

    private b.a_2<SettingUserDataActivity> settingUserDataActivityInjector;

    private b.a_2<DownloadActivity> downloadActivityInjector;

    private b.a_2<ChooseSaveDownloadActivity> chooseSaveDownloadActivityInjector;

    private b.a_2<BookmarkActivity> bookmarkActivityInjector;

    /**
     * The HomeActivity, LinkMenuDialog, FindActionListener and TabManager injectors all receive
     * this one provider object.
     */
    private c.a.a_2<BookmarkStore> componentProvider;

    private b.a_2<TTextView> textViewInjector;

    private b.a_2<FindActionListener> requestInjector;

    private c.a.a_2<Context> contextProvider;

    /**
     * Used by inject(HostFilter) and also handed to HostFilterFactory. HostFilter objects from
     * either route get the same injection.
     */
    private b.a_2<HostFilter> managerInjector;

    private c.a.a_2<HostFilter> managerProvider;

    private b.a_2<TLinearLayout> linearLayoutInjector;

    private b.a_2<TRelatedLayout> relatedLayoutInjector;

    private b.a_2<ExpandableGridView> gridViewInjector;

    private b.a_2<TabEventListener> tabEventListenerInjector;

    private b.a_2<MenuActionListener> menuActionListenerInjector;

    private b.a_2<BrowserController> browserControllerInjector;

    private b.a_2<TButton> buttonInjector;

    private b.a_2<SettingsConsumer> settingsConsumerInjector;

    private b.a_2<TabManager> tabManagerInjector;

    private b.a_2<ActivityHook> activityHookInjector;

    private c.a.a_2<ActivityHook> activityHookProvider;

    private b.a_2<LinkMenuDialog> downloaderInjector;

    private c.a.a_2<LinkMenuDialog> linkMenuDialogProvider;

    private b.a_2<DownloadService> downloadServiceInjector;

    private c.a.a_2<AppSettings> storageProvider;

    private c.a.a_2<Application> applicationProvider;

    private c.a.a_2<com.e.b.b_2> busProvider;

    /**
     * Checked only with assertions enabled. Builder.build is the only caller, and it always passes
     * its own instance.
     */
    private DaggerAppComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    // Providers are created before the injectors that depend on them.
    private void initialize(final Builder builder) {
        // Each create call receives the field's current value. Moving a line above the line that
        // assigns one of its arguments would pass null into that injector or factory.
        this.contextProvider = ContextProvider.create(builder.appModule);
        // Wrapped by b.a.c_2.a, like storageProvider, activityHookProvider and managerProvider.
        // busProvider is not wrapped, yet it still yields one shared object, because AppModule
        // creates it only once.
        this.componentProvider = b.a.c_2.a(BookmarkStoreFactory.create(this.contextProvider));
        this.busProvider = BusProvider.create(builder.appModule);
        this.storageProvider = b.a.c_2.a(AppSettingsFactory.create(this.contextProvider));
        this.downloaderInjector = LinkMenuDialogMembersInjector.create(componentProvider, storageProvider, busProvider);
        // Built from downloaderInjector. LinkMenuDialog objects from this provider and those
        // passed to inject(LinkMenuDialog) therefore get the same fields.
        this.linkMenuDialogProvider = LinkMenuDialogFactory.provide(downloaderInjector);
        this.activityHookInjector = ActivityHookMembersInjector.create(storageProvider, busProvider);
        // ActivityHookFactory receives the same injector that inject(ActivityHook) uses.
        this.activityHookProvider = b.a.c_2.a(ActivityHookFactory.create(activityHookInjector));
        // Needs both linkMenuDialogProvider and activityHookProvider, so it must stay after both
        // are assigned.
        this.mainActivityInjector = HomeMembersInjector.create(b.a.b_2.a(), componentProvider, busProvider, linkMenuDialogProvider, storageProvider, activityHookProvider);
        this.historyActivityInjector = HistoryActivity_MembersInjector.create(b.a.b_2.a(), busProvider);
        this.bookmarkActivityInjector = BookmarkActivityInjector.create(b.a.b_2.a(), busProvider);
        this.settingActivityInjector = SettingActivityMembersInjector.create(b.a.b_2.a(), storageProvider);
        this.settingAdvancedActivityInjector = SettingAdvancedActivityMembersInjector.create(b.a.b_2.a(), storageProvider, busProvider);
        this.settingTranslateActivityInjector = SettingTranslateActivityMembersInjector.create(b.a.b_2.a(), storageProvider);
        this.settingStorageActivityInjector = SettingStorageActivityMembersInjector.create(b.a.b_2.a(), storageProvider);
        this.settingUserDataActivityInjector = SettingUserDataActivityMembersInjector.create(b.a.b_2.a(), storageProvider);
        this.downloadActivityInjector = DownloadActivity_MembersInjector.create(b.a.b_2.a(), busProvider);
        this.chooseSaveDownloadActivityInjector = ChooseSaveDownloadActivity_MembersInjector.create(b.a.b_2.a(), storageProvider);
        this.textViewInjector = TTextViewMembersInjector.create(b.a.b_2.a(), busProvider);
        this.linearLayoutInjector = TLinearLayoutMembersInjector.create(b.a.b_2.a(), busProvider);
        this.relatedLayoutInjector = TRelatedLayoutMembersInjector.create(b.a.b_2.a(), busProvider);
        this.gridViewInjector = ExpandableGridViewMembersInjector.create(b.a.b_2.a(), busProvider);
        this.buttonInjector = TButtonMembersInjector.create(b.a.b_2.a(), busProvider);
        this.downloadServiceInjector = DownloadServiceInjector.create(b.a.b_2.a(), storageProvider);
        this.requestInjector = FindActionListenerFactory.create(busProvider, storageProvider, linkMenuDialogProvider, activityHookProvider, componentProvider);
        this.browserAppInjector = BrowserAppMembersInjector.create(b.a.b_2.a(), busProvider, storageProvider);
        this.managerInjector = HostFilterMembersInjector.create(storageProvider);
        // managerInjector must be assigned before this line, and contextProvider is already set at
        // the top.
        this.managerProvider = b.a.c_2.a(HostFilterFactory.create(this.managerInjector, contextProvider));
        // TabEventListener and MenuActionListener both depend on managerProvider and must stay
        // below it.
        this.tabEventListenerInjector = TabEventListenerMembersInjector.create(b.a.b_2.a(), activityHookProvider, managerProvider, storageProvider);
        this.menuActionListenerInjector = MenuActionListenerFactory.create(b.a.b_2.a(), managerProvider);
        this.settingsConsumerInjector = SettingsConsumerMembersInjector.create(storageProvider);
        this.browserControllerInjector = BrowserControllerMembersInjector.create(storageProvider, busProvider);
        // Only tabManagerInjector uses applicationProvider, so creating it this late is enough.
        // Moving tabManagerInjector above this line would pass null.
        this.applicationProvider = ApplicationProvider.create(builder.appModule);
        this.tabManagerInjector = TabManagerMembersInjector.create(storageProvider, componentProvider, busProvider, applicationProvider);
    }

    @Override
    public void inject(BrowserApp browserApp) {
        this.browserAppInjector.a(browserApp);
    }

    @Override
    public void inject(HomeActivity mainActivity) {
        this.mainActivityInjector.a(mainActivity);
    }

    @Override
    public void inject(HistoryActivity historyActivity) {
        this.historyActivityInjector.a(historyActivity);
    }

    @Override
    public void inject(HomepageLoader homepageLoader) {
        // No field holds an injector for HomepageLoader. b.a.b_2.a() is called again on every
        // injection.
        b.a.b_2.a().a(homepageLoader);
    }

    @Override
    public void inject(SettingActivity settingActivity) {
        this.settingActivityInjector.a(settingActivity);
    }

    @Override
    public void inject(SettingAdvancedActivity settingActivity) {
        settingAdvancedActivityInjector.a(settingActivity);
    }

    @Override
    public void inject(SettingStorageActivity settingActivity) {
        settingStorageActivityInjector.a(settingActivity);
    }

    @Override
    public void inject(SettingTranslateActivity settingTranslateActivity) {
        this.settingTranslateActivityInjector.a(settingTranslateActivity);
    }

    @Override
    public void inject(SettingUserDataActivity settingUserDataActivity) {
        settingUserDataActivityInjector.a(settingUserDataActivity);
    }

    @Override
    public void inject(DownloadActivity downloadActivity) {
        downloadActivityInjector.a(downloadActivity);
    }

    @Override
    public void inject(ChooseSaveDownloadActivity chooseSaveDownloadActivity) {
        this.chooseSaveDownloadActivityInjector.a(chooseSaveDownloadActivity);
    }

    @Override
    public void inject(BookmarkActivity bookmarkActivity) {
        bookmarkActivityInjector.a(bookmarkActivity);
    }

    @Override
    public void inject(TTextView textView) {
        textViewInjector.a(textView);
    }

    @Override
    public void inject(FindActionListener findActionListener) {
        requestInjector.a(findActionListener);
    }

    @Override
    public void inject(HostFilter delegateManager) {
        managerInjector.a(delegateManager);
    }

    @Override
    public void inject(TLinearLayout linearLayout) {
        linearLayoutInjector.a(linearLayout);
    }

    @Override
    public void inject(TRelatedLayout relatedLayout) {
        relatedLayoutInjector.a(relatedLayout);
    }

    @Override
    public void inject(ExpandableGridView gridView) {
        gridViewInjector.a(gridView);
    }

    @Override
    public void inject(TabEventListener tabEventListener) {
        tabEventListenerInjector.a(tabEventListener);
    }

    @Override
    public void inject(MenuActionListener menuActionListener) {
        menuActionListenerInjector.a(menuActionListener);
    }

    @Override
    public void inject(BrowserController browserController) {
        browserControllerInjector.a(browserController);
    }

    @Override
    public void inject(TButton button) {
        buttonInjector.a(button);
    }

    @Override
    public void inject(SettingsConsumer settingsConsumer) {
        settingsConsumerInjector.a(settingsConsumer);
    }

    @Override
    public void inject(TabManager tabManager) {
        tabManagerInjector.a(tabManager);
    }

    @Override
    public void inject(ActivityHook activityHook) {
        activityHookInjector.a(activityHook);
    }

    @Override
    public void inject(DownloadService downloadService) {
        downloadServiceInjector.a(downloadService);
    }

    @Override
    public void inject(LinkMenuDialog dialog) {
        downloaderInjector.a(dialog);
    }

    /**
     * The only way to obtain a DaggerAppComponent. appModule is required, and setting it again
     * replaces the earlier module.
     */
    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        public AppComponent build() {
            // Fails here at build time, instead of later when a provider first reads a null
            // module.
            if (appModule == null) {
                throw new IllegalStateException("appModule must be set");
            }
            return new DaggerAppComponent(this);
        }

        public Builder appModule(AppModule appModule) {
            // Rejects null at the call, so build can fail only when no module was ever set.
            if (appModule == null) {
                throw new NullPointerException("appModule");
            }
            this.appModule = appModule;
            return this;
        }
    }
}
