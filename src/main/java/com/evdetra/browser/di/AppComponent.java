/*
 * Lists every kind of object the dependency graph can fill in. Each inject overload takes an
 * object that was created elsewhere, such as an activity, view, service, dialog, listener or the
 * application itself, and sets its injected fields. DaggerAppComponent implements each overload by
 * handing the object to a MembersInjector built from shared providers. An instance comes from
 * DaggerAppComponent.builder() with an AppModule set, and inject is then called on each object to
 * be filled.
 */
package com.evdetra.browser.di;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.app.controller.BrowserController;
import com.evdetra.browser.app.controller.FindActionListener;
import com.evdetra.browser.app.controller.MenuActionListener;
import com.evdetra.browser.app.controller.TabEventListener;
import com.evdetra.browser.app.controller.TabManager;
import com.evdetra.browser.core2.ActivityHook;
import com.evdetra.browser.core2.HostFilter;
import com.evdetra.browser.dialogs.LinkMenuDialog;
import com.evdetra.browser.error.HomepageLoader;
import com.evdetra.browser.app.settings.SettingsConsumer;
import com.evdetra.browser.core.base.TButton;
import com.evdetra.browser.core.base.TLinearLayout;
import com.evdetra.browser.core.base.TRelatedLayout;
import com.evdetra.browser.core.base.TTextView;
import com.evdetra.browser.custom.view.grid.ExpandableGridView;
import com.evdetra.browser.home.HomeActivity;
import com.evdetra.browser.home.bookmark.BookmarkActivity;
import com.evdetra.browser.home.download.ChooseSaveDownloadActivity;
import com.evdetra.browser.home.download.DownloadActivity;
import com.evdetra.browser.home.history.HistoryActivity;
import com.evdetra.browser.home.setting.SettingActivity;
import com.evdetra.browser.home.setting.SettingAdvancedActivity;
import com.evdetra.browser.home.setting.SettingStorageActivity;
import com.evdetra.browser.home.setting.SettingTranslateActivity;
import com.evdetra.browser.home.setting.SettingUserDataActivity;
import com.evdetra.browser.service.DownloadService;

/**
 * Overloads are chosen by the argument's compile-time type. A reference declared as a supertype
 * picks that supertype's overload, or fails to compile if none matches, so fields declared only on
 * the subtype are left unset.
 */
public interface AppComponent {
    void inject(HomeActivity homeActivity);

    void inject(HistoryActivity historyActivity);

    void inject(BookmarkActivity bookmarkActivity);

    void inject(SettingActivity settingActivity);

    void inject(SettingAdvancedActivity settingActivity);

    void inject(SettingTranslateActivity settingTranslateActivity);

    void inject(SettingStorageActivity settingActivity);

    void inject(SettingUserDataActivity settingUserDataActivity);

    void inject(DownloadActivity downloadActivity);

    void inject(ChooseSaveDownloadActivity chooseSaveDownloadActivity);

    /**
     * DaggerAppComponent gives each of these five view types the event bus and nothing else.
     */
    void inject(TTextView textView);

    void inject(TLinearLayout linearLayout);

    void inject(TRelatedLayout relatedLayout);

    void inject(ExpandableGridView gridView);

    void inject(TButton button);

    void inject(DownloadService downloadService);

    void inject(LinkMenuDialog dialog);

    void inject(FindActionListener findActionListener);

    /**
     * The application object goes through the same path and receives the bus and the settings
     * provider.
     */
    void inject(BrowserApp browserApp);

    void inject(ActivityHook activityHook);

    void inject(HostFilter hostFilter);

    void inject(TabEventListener tabEventListener);

    void inject(MenuActionListener menuActionListener);

    void inject(BrowserController browserController);

    /**
     * HomepageLoader has no injector field of its own in DaggerAppComponent, which calls
     * dagger.internal.MembersInjectors.noOp() directly.
     */
    void inject(HomepageLoader homepageLoader);

    /**
     * The injector behind this overload receives the settings provider only, with no no-op first
     * argument.
     */
    void inject(SettingsConsumer settingsConsumer);

    void inject(TabManager tabManager);
}
