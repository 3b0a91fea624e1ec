package com.evdetra.browser.home;

import com.evdetra.browser.bookmarks.BookmarkStore;
import com.evdetra.browser.dialogs.LinkMenuDialog;
import com.evdetra.browser.core2.ActivityHook;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.core.base.BaseActivity;

/**
 * Fills the fields of a HomeActivity from the injector and fields passed in. Field names and the
 * types they receive do not line up by name, so match them by the assignments below.
 */
public final class HomeMembersInjector implements dagger.MembersInjector<HomeActivity> {
    private final dagger.MembersInjector<BaseActivity> superInjector;
    private final javax.inject.Provider<BookmarkStore> presenterProvider;
    private final javax.inject.Provider<com.squareup.otto.Bus> busProvider;
    private final javax.inject.Provider<LinkMenuDialog> repositoryProvider;
    private final javax.inject.Provider<AppSettings> settingsProvider;
    private final javax.inject.Provider<ActivityHook> helperProvider;

    public HomeMembersInjector(dagger.MembersInjector<BaseActivity> superInjector, javax.inject.Provider<BookmarkStore> presenterProvider, javax.inject.Provider<com.squareup.otto.Bus> busProvider, javax.inject.Provider<LinkMenuDialog> repositoryProvider, javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<ActivityHook> helperProvider) {
        // assert checks run only when assertions are enabled. Otherwise a null argument is stored
        // as is and fails only when injectMembers() reaches it.
        assert superInjector != null;
        this.superInjector = superInjector;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert busProvider != null;
        this.busProvider = busProvider;
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert helperProvider != null;
        this.helperProvider = helperProvider;
    }

    @Override
    public void injectMembers(HomeActivity instance) {
        // A null instance fails before any field is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The super injector runs first, so the BaseActivity part is filled before the
        // HomeActivity fields.
        this.superInjector.injectMembers(instance);
        instance.unusedHelper = this.presenterProvider.get();
        instance.eventBus = this.busProvider.get();
        instance.downloadHelper = this.repositoryProvider.get();
        instance.settings = this.settingsProvider.get();
        instance.lifecycleManager = this.helperProvider.get();
    }

    /**
     * Static factory, same as calling the constructor.
     */
    public static dagger.MembersInjector<HomeActivity> create(dagger.MembersInjector<BaseActivity> superInjector, javax.inject.Provider<BookmarkStore> presenterProvider, javax.inject.Provider<com.squareup.otto.Bus> busProvider, javax.inject.Provider<LinkMenuDialog> repositoryProvider, javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<ActivityHook> helperProvider) {
        return new HomeMembersInjector(
                superInjector, presenterProvider, busProvider, repositoryProvider, settingsProvider, helperProvider);
    }
}
