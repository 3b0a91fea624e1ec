/*
 * Fills a HomeActivity's injected fields. injectMembers first hands the instance to the
 * BaseActivity injector, then sets five fields from their providers. The six dependencies are
 * fixed at construction, through the constructor or the static create factory, and are reused for
 * every activity injected.
 */
package com.evdetra.browser.home;

import com.evdetra.browser.bookmarks.BookmarkStore;
import com.evdetra.browser.dialogs.LinkMenuDialog;
import com.evdetra.browser.core2.ActivityHook;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.core.base.BaseActivity;

/**
 * Fills the fields of a HomeActivity from the injector and providers passed in.
 */
public final class HomeMembersInjector implements dagger.MembersInjector<HomeActivity> {
    /**
     * Injector for the BaseActivity part of the object. It runs before any HomeActivity field is
     * set.
     */
    private final dagger.MembersInjector<BaseActivity> superInjector;
    private final javax.inject.Provider<BookmarkStore> bookmarkStoreProvider;
    private final javax.inject.Provider<com.squareup.otto.Bus> busProvider;
    private final javax.inject.Provider<LinkMenuDialog> linkMenuDialogProvider;
    private final javax.inject.Provider<AppSettings> settingsProvider;
    private final javax.inject.Provider<ActivityHook> activityHookProvider;

    /**
     * Stores the injector and the five providers in the order the fields are declared. Nothing is
     * fetched from a provider here.
     */
    public HomeMembersInjector(dagger.MembersInjector<BaseActivity> superInjector, javax.inject.Provider<BookmarkStore> bookmarkStoreProvider, javax.inject.Provider<com.squareup.otto.Bus> busProvider, javax.inject.Provider<LinkMenuDialog> linkMenuDialogProvider, javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<ActivityHook> activityHookProvider) {
        // assert checks run only when assertions are enabled. Otherwise a null argument is stored
        // as is and fails only when injectMembers() reaches it.
        assert superInjector != null;
        this.superInjector = superInjector;
        assert bookmarkStoreProvider != null;
        this.bookmarkStoreProvider = bookmarkStoreProvider;
        assert busProvider != null;
        this.busProvider = busProvider;
        assert linkMenuDialogProvider != null;
        this.linkMenuDialogProvider = linkMenuDialogProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert activityHookProvider != null;
        this.activityHookProvider = activityHookProvider;
    }

    @Override
    public void injectMembers(HomeActivity instance) {
        // A null activity is rejected with an explicit NullPointerException before any provider is
        // touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base-class fields are filled first, so everything the BaseActivity injector sets is in
        // place before the HomeActivity fields are assigned.
        this.superInjector.injectMembers(instance);
        // Each provider's get() is called once per injection. Whether successive calls return the
        // same object depends on how that provider is bound.
        instance.bookmarkStore = this.bookmarkStoreProvider.get();
        instance.eventBus = this.busProvider.get();
        instance.linkMenuDialog = this.linkMenuDialogProvider.get();
        instance.settings = this.settingsProvider.get();
        // The ActivityHook instance goes into the field named lifecycleManager.
        instance.lifecycleManager = this.activityHookProvider.get();
    }

    /**
     * Static factory that does the same as calling the constructor with the same arguments in the
     * same order.
     */
    public static dagger.MembersInjector<HomeActivity> create(dagger.MembersInjector<BaseActivity> superInjector, javax.inject.Provider<BookmarkStore> bookmarkStoreProvider, javax.inject.Provider<com.squareup.otto.Bus> busProvider, javax.inject.Provider<LinkMenuDialog> linkMenuDialogProvider, javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<ActivityHook> activityHookProvider) {
        return new HomeMembersInjector(
                superInjector, bookmarkStoreProvider, busProvider, linkMenuDialogProvider, settingsProvider, activityHookProvider);
    }
}
