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
public final class HomeMembersInjector implements b.a_2<HomeActivity> {
    private final b.a_2<BaseActivity> superInjector;
    private final c.a.a_2<BookmarkStore> presenterProvider;
    private final c.a.a_2<com.e.b.b_2> busProvider;
    private final c.a.a_2<LinkMenuDialog> repositoryProvider;
    private final c.a.a_2<AppSettings> settingsProvider;
    private final c.a.a_2<ActivityHook> helperProvider;

    public HomeMembersInjector(b.a_2<BaseActivity> superInjector, c.a.a_2<BookmarkStore> presenterProvider, c.a.a_2<com.e.b.b_2> busProvider, c.a.a_2<LinkMenuDialog> repositoryProvider, c.a.a_2<AppSettings> settingsProvider, c.a.a_2<ActivityHook> helperProvider) {
        // assert checks run only when assertions are enabled. Otherwise a null argument is stored
        // as is and fails only when a() reaches it.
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
    public void a(HomeActivity instance) {
        // A null instance fails before any field is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The super injector runs first, so the BaseActivity part is filled before the
        // HomeActivity fields.
        this.superInjector.a(instance);
        instance.unusedHelper = this.presenterProvider.b();
        instance.eventBus = this.busProvider.b();
        instance.downloadHelper = this.repositoryProvider.b();
        instance.settings = this.settingsProvider.b();
        instance.lifecycleManager = this.helperProvider.b();
    }

    /**
     * Static factory, same as calling the constructor.
     */
    public static b.a_2<HomeActivity> create(b.a_2<BaseActivity> superInjector, c.a.a_2<BookmarkStore> presenterProvider, c.a.a_2<com.e.b.b_2> busProvider, c.a.a_2<LinkMenuDialog> repositoryProvider, c.a.a_2<AppSettings> settingsProvider, c.a.a_2<ActivityHook> helperProvider) {
        return new HomeMembersInjector(
                superInjector, presenterProvider, busProvider, repositoryProvider, settingsProvider, helperProvider);
    }
}
