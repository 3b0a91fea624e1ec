/*
 * Builds and holds the object graph for the browser. Builder takes one AppModule, the private
 * constructor runs initialize() once, and initialize() wires providers for the context, bus,
 * settings, bookmark store, application and shared helpers into one MembersInjector per injectable
 * type. Each inject() overload then hands its argument to the matching injector, which fills that
 * object's fields from the providers. Providers wrapped in ScopedProvider cache their first
 * object, so within one component every get() on them returns the same bookmark store, settings,
 * ActivityHook or HostFilter. The fields are set only in initialize() and never reassigned.
 */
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
import com.evdetra.browser.inject.ScrollWebViewFactory;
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

public final class DaggerAppComponent implements AppComponent {
    /**
     * Each MembersInjector field is assigned once in initialize() and read by the inject()
     * overload for its type. A few are also used to build providers.
     */
    private dagger.MembersInjector<BrowserApp> browserAppInjector;

    private dagger.MembersInjector<HomeActivity> homeActivityInjector;

    private dagger.MembersInjector<HistoryActivity> historyActivityInjector;

    private dagger.MembersInjector<SettingActivity> settingActivityInjector;

    private dagger.MembersInjector<SettingAdvancedActivity> settingAdvancedActivityInjector;

    private dagger.MembersInjector<SettingStorageActivity> settingStorageActivityInjector;

    private dagger.MembersInjector<SettingTranslateActivity> settingTranslateActivityInjector;

    private dagger.MembersInjector<SettingUserDataActivity> settingUserDataActivityInjector;

    private dagger.MembersInjector<DownloadActivity> downloadActivityInjector;

    private dagger.MembersInjector<ChooseSaveDownloadActivity> chooseSaveDownloadActivityInjector;

    private dagger.MembersInjector<BookmarkActivity> bookmarkActivityInjector;

    /**
     * Scoped, so one bookmark store exists per component, built from the application context.
     */
    private javax.inject.Provider<BookmarkStore> bookmarkStoreProvider;

    private dagger.MembersInjector<TTextView> textViewInjector;

    private dagger.MembersInjector<FindActionListener> findActionListenerInjector;

    /**
     * Not scoped. Each get() goes back to AppModule, which asks the application for its context
     * again.
     */
    private javax.inject.Provider<Context> contextProvider;

    private dagger.MembersInjector<HostFilter> hostFilterInjector;

    /**
     * Scoped and shared by the tab event and menu action listener injectors, so both see the same
     * HostFilter within a component.
     */
    private javax.inject.Provider<HostFilter> hostFilterProvider;

    private dagger.MembersInjector<TLinearLayout> linearLayoutInjector;

    private dagger.MembersInjector<TRelatedLayout> relatedLayoutInjector;

    private dagger.MembersInjector<ExpandableGridView> gridViewInjector;

    private dagger.MembersInjector<TabEventListener> tabEventListenerInjector;

    private dagger.MembersInjector<MenuActionListener> menuActionListenerInjector;

    private dagger.MembersInjector<BrowserController> browserControllerInjector;

    private dagger.MembersInjector<TButton> buttonInjector;

    private dagger.MembersInjector<SettingsConsumer> settingsConsumerInjector;

    private dagger.MembersInjector<TabManager> tabManagerInjector;

    private dagger.MembersInjector<ActivityHook> activityHookInjector;

    /**
     * Scoped. HomeActivity, FindActionListener and TabEventListener all receive this same
     * provider, so they share one ActivityHook per component.
     */
    private javax.inject.Provider<ActivityHook> activityHookProvider;

    private dagger.MembersInjector<LinkMenuDialog> linkMenuDialogInjector;

    /**
     * Not wrapped in ScopedProvider, so this component does no caching of its own for dialogs.
     */
    private javax.inject.Provider<LinkMenuDialog> linkMenuDialogProvider;

    private dagger.MembersInjector<DownloadService> downloadServiceInjector;

    private javax.inject.Provider<AppSettings> settingsProvider;

    /**
     * Read only by tabManagerInjector.
     */
    private javax.inject.Provider<Application> applicationProvider;

    /**
     * Two components built from the same AppModule share this bus, but each has its own scoped
     * bookmark store, settings, ActivityHook and HostFilter.
     */
    private javax.inject.Provider<com.squareup.otto.Bus> busProvider;

    /**
     * Only Builder.build() calls this, after checking that appModule is set, so builder.appModule
     * is non-null inside initialize().
     */
    private DaggerAppComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    /**
     * The returned Builder has no module yet. appModule() must be called before build().
     */
    public static Builder builder() {
        return new Builder();
    }

    // Providers are created before the injectors that depend on them.
    private void initialize(final Builder builder) {
        // Set first because the bookmark store, settings and host filter factories all take it.
        this.contextProvider = ContextProvider.create(builder.appModule);
        // Wrapped by dagger.internal.ScopedProvider.create, like settingsProvider, activityHookProvider and hostFilterProvider.
        // busProvider is not wrapped, yet it still yields one shared object, because AppModule
        // creates it only once.
        this.bookmarkStoreProvider = dagger.internal.ScopedProvider.create(BookmarkStoreFactory.create(this.contextProvider));
        this.busProvider = BusProvider.create(builder.appModule);
        this.settingsProvider = dagger.internal.ScopedProvider.create(ScrollWebViewFactory.create(this.contextProvider));
        // Java passes the field values as they are at this moment. If bookmarkStoreProvider,
        // settingsProvider or busProvider were assigned below this line, the injector would
        // capture null and fail only when a dialog is injected.
        this.linkMenuDialogInjector = LinkMenuDialogMembersInjector.create(bookmarkStoreProvider, settingsProvider, busProvider);
        // Built from linkMenuDialogInjector. LinkMenuDialog objects from this provider and those
        // passed to inject(LinkMenuDialog) therefore get the same fields.
        this.linkMenuDialogProvider = LinkMenuDialogFactory.provide(linkMenuDialogInjector);
        this.activityHookInjector = ActivityHookMembersInjector.create(settingsProvider, busProvider);
        // Built from activityHookInjector, so the cached ActivityHook gets the same settings and
        // bus fields as one passed to inject(ActivityHook).
        this.activityHookProvider = dagger.internal.ScopedProvider.create(ActivityHookFactory.create(activityHookInjector));
        // Takes six arguments: an injector that does nothing, then the bookmark store, bus, link
        // menu dialog, settings and ActivityHook providers. The last two must already be assigned
        // above.
        this.homeActivityInjector = HomeMembersInjector.create(dagger.internal.MembersInjectors.noOp(), bookmarkStoreProvider, busProvider, linkMenuDialogProvider, settingsProvider, activityHookProvider);
        // From here to the download service, each screen or view injector gets an injector that
        // does nothing plus only the bus and/or settings provider.
        this.historyActivityInjector = HistoryActivity_MembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider);
        this.bookmarkActivityInjector = BookmarkActivityInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider);
        this.settingActivityInjector = SettingActivityMembersInjector.create(dagger.internal.MembersInjectors.noOp(), settingsProvider);
        this.settingAdvancedActivityInjector = SettingAdvancedActivityMembersInjector.create(dagger.internal.MembersInjectors.noOp(), settingsProvider, busProvider);
        this.settingTranslateActivityInjector = SettingTranslateActivityMembersInjector.create(dagger.internal.MembersInjectors.noOp(), settingsProvider);
        this.settingStorageActivityInjector = SettingStorageActivityMembersInjector.create(dagger.internal.MembersInjectors.noOp(), settingsProvider);
        this.settingUserDataActivityInjector = SettingUserDataActivityMembersInjector.create(dagger.internal.MembersInjectors.noOp(), settingsProvider);
        this.downloadActivityInjector = DownloadActivity_MembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider);
        this.chooseSaveDownloadActivityInjector = ChooseSaveDownloadActivity_MembersInjector.create(dagger.internal.MembersInjectors.noOp(), settingsProvider);
        this.textViewInjector = TTextViewMembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider);
        this.linearLayoutInjector = TLinearLayoutMembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider);
        this.relatedLayoutInjector = TRelatedLayoutMembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider);
        this.gridViewInjector = ExpandableGridViewMembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider);
        this.buttonInjector = TButtonMembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider);
        this.downloadServiceInjector = DownloadServiceInjector.create(dagger.internal.MembersInjectors.noOp(), settingsProvider);
        // Needs linkMenuDialogProvider and activityHookProvider, so it must stay below both.
        this.findActionListenerInjector = FindActionListenerFactory.create(busProvider, settingsProvider, linkMenuDialogProvider, activityHookProvider, bookmarkStoreProvider);
        this.browserAppInjector = BrowserAppMembersInjector.create(dagger.internal.MembersInjectors.noOp(), busProvider, settingsProvider);
        this.hostFilterInjector = HostFilterMembersInjector.create(settingsProvider);
        // hostFilterInjector must be assigned before this line, and contextProvider is already set at
        // the top.
        this.hostFilterProvider = dagger.internal.ScopedProvider.create(HostFilterFactory.create(this.hostFilterInjector, contextProvider));
        // TabEventListener and MenuActionListener both depend on hostFilterProvider and must stay
        // below it.
        this.tabEventListenerInjector = TabEventListenerMembersInjector.create(dagger.internal.MembersInjectors.noOp(), activityHookProvider, hostFilterProvider, settingsProvider);
        // Depends only on hostFilterProvider besides the no-op injector.
        this.menuActionListenerInjector = MenuActionListenerFactory.create(dagger.internal.MembersInjectors.noOp(), hostFilterProvider);
        // This and the next two injectors are created without a no-op first argument, unlike most
        // of their neighbours.
        this.settingsConsumerInjector = SettingsConsumerMembersInjector.create(settingsProvider);
        this.browserControllerInjector = BrowserControllerMembersInjector.create(settingsProvider, busProvider);
        // Created just before tabManagerInjector, its only user. Any position above that line
        // works.
        this.applicationProvider = ApplicationProvider.create(builder.appModule);
        this.tabManagerInjector = TabManagerMembersInjector.create(settingsProvider, bookmarkStoreProvider, busProvider, applicationProvider);
    }

    @Override
    public void inject(BrowserApp browserApp) {
        // BrowserApp receives the bus and settings providers.
        this.browserAppInjector.injectMembers(browserApp);
    }

    @Override
    public void inject(HomeActivity homeActivity) {
        // HomeActivity receives the widest set of dependencies in this component.
        this.homeActivityInjector.injectMembers(homeActivity);
    }

    @Override
    public void inject(HistoryActivity historyActivity) {
        this.historyActivityInjector.injectMembers(historyActivity);
    }

    @Override
    public void inject(HomepageLoader homepageLoader) {
        // No field holds an injector for HomepageLoader. dagger.internal.MembersInjectors.noOp() is called again on every
        // injection.
        dagger.internal.MembersInjectors.noOp().injectMembers(homepageLoader);
    }

    @Override
    public void inject(SettingActivity settingActivity) {
        this.settingActivityInjector.injectMembers(settingActivity);
    }

    @Override
    public void inject(SettingAdvancedActivity settingActivity) {
        // The advanced settings screen gets settings and bus. The other setting screens get
        // settings only.
        settingAdvancedActivityInjector.injectMembers(settingActivity);
    }

    @Override
    public void inject(SettingStorageActivity settingActivity) {
        settingStorageActivityInjector.injectMembers(settingActivity);
    }

    @Override
    public void inject(SettingTranslateActivity settingTranslateActivity) {
        this.settingTranslateActivityInjector.injectMembers(settingTranslateActivity);
    }

    @Override
    public void inject(SettingUserDataActivity settingUserDataActivity) {
        settingUserDataActivityInjector.injectMembers(settingUserDataActivity);
    }

    @Override
    public void inject(DownloadActivity downloadActivity) {
        downloadActivityInjector.injectMembers(downloadActivity);
    }

    @Override
    public void inject(ChooseSaveDownloadActivity chooseSaveDownloadActivity) {
        this.chooseSaveDownloadActivityInjector.injectMembers(chooseSaveDownloadActivity);
    }

    @Override
    public void inject(BookmarkActivity bookmarkActivity) {
        bookmarkActivityInjector.injectMembers(bookmarkActivity);
    }

    @Override
    public void inject(TTextView textView) {
        textViewInjector.injectMembers(textView);
    }

    @Override
    public void inject(FindActionListener findActionListener) {
        findActionListenerInjector.injectMembers(findActionListener);
    }

    @Override
    public void inject(HostFilter hostFilter) {
        // Fills a HostFilter created elsewhere with settings only. The scoped one from
        // hostFilterProvider is a different object built with the context as well.
        hostFilterInjector.injectMembers(hostFilter);
    }

    @Override
    public void inject(TLinearLayout linearLayout) {
        linearLayoutInjector.injectMembers(linearLayout);
    }

    @Override
    public void inject(TRelatedLayout relatedLayout) {
        relatedLayoutInjector.injectMembers(relatedLayout);
    }

    @Override
    public void inject(ExpandableGridView gridView) {
        gridViewInjector.injectMembers(gridView);
    }

    @Override
    public void inject(TabEventListener tabEventListener) {
        tabEventListenerInjector.injectMembers(tabEventListener);
    }

    @Override
    public void inject(MenuActionListener menuActionListener) {
        menuActionListenerInjector.injectMembers(menuActionListener);
    }

    @Override
    public void inject(BrowserController browserController) {
        browserControllerInjector.injectMembers(browserController);
    }

    @Override
    public void inject(TButton button) {
        buttonInjector.injectMembers(button);
    }

    @Override
    public void inject(SettingsConsumer settingsConsumer) {
        settingsConsumerInjector.injectMembers(settingsConsumer);
    }

    @Override
    public void inject(TabManager tabManager) {
        // TabManager is the only consumer of the Application provider, alongside settings,
        // bookmark store and bus.
        tabManagerInjector.injectMembers(tabManager);
    }

    @Override
    public void inject(ActivityHook activityHook) {
        // An ActivityHook passed here is filled in but is not the cached one that
        // activityHookProvider hands out.
        activityHookInjector.injectMembers(activityHook);
    }

    @Override
    public void inject(DownloadService downloadService) {
        downloadServiceInjector.injectMembers(downloadService);
    }

    @Override
    public void inject(LinkMenuDialog dialog) {
        // Uses the same injector that backs linkMenuDialogProvider, so a dialog passed here gets
        // bookmark store, settings and bus.
        linkMenuDialogInjector.injectMembers(dialog);
    }

    /**
     * Holds one module slot. build() may be called more than once, and each call makes a separate
     * component with its own scoped objects.
     */
    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        public AppComponent build() {
            // Calling build() without appModule() fails here rather than later inside
            // initialize().
            if (appModule == null) {
                throw new IllegalStateException("appModule must be set");
            }
            return new DaggerAppComponent(this);
        }

        public Builder appModule(AppModule appModule) {
            // Rejects null at the setter, so the error points at the call that passed it. A second
            // call replaces the module.
            if (appModule == null) {
                throw new NullPointerException("appModule");
            }
            this.appModule = appModule;
            // Returning this allows DaggerAppComponent.builder().appModule(module).build() as one
            // expression.
            return this;
        }
    }
}
