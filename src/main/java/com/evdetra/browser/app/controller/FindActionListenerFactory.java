/*
 * Copies five objects from their providers into the package-private fields of a
 * FindActionListener. The app graph builds this once through create and then calls injectMembers
 * for each tab it injects. The constructor only stores the providers, so no dependency is fetched
 * until injectMembers runs.
 */
package com.evdetra.browser.app.controller;

import com.evdetra.browser.bookmarks.BookmarkStore;
import com.evdetra.browser.core2.ActivityHook;
import com.evdetra.browser.dialogs.LinkMenuDialog;
import com.evdetra.browser.inject.AppSettings;

/**
 * Fills the fields of a FindActionListener (a tab) from the app graph's providers. Despite the
 * name it is a members-injector: create returns the dagger.MembersInjector.
 */
public final class FindActionListenerFactory implements dagger.MembersInjector<FindActionListener> {
    /**
     * There is one provider per injected field. Each is asked with get on every injectMembers
     * call, so whether two tabs receive the same Bus or settings object is decided by the
     * provider, not here.
     */
    private final javax.inject.Provider<com.squareup.otto.Bus> busProvider;
    private final javax.inject.Provider<AppSettings> settingsProvider;
    private final javax.inject.Provider<LinkMenuDialog> linkMenuDialogProvider;
    private final javax.inject.Provider<ActivityHook> activityHookProvider;
    private final javax.inject.Provider<BookmarkStore> bookmarkStoreProvider;

    public FindActionListenerFactory(javax.inject.Provider<com.squareup.otto.Bus> busProvider, javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<LinkMenuDialog> linkMenuDialogProvider, javax.inject.Provider<ActivityHook> activityHookProvider, javax.inject.Provider<BookmarkStore> bookmarkStoreProvider) {
        // assert checks run only when assertions are enabled.
        assert busProvider != null;
        this.busProvider = busProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert linkMenuDialogProvider != null;
        this.linkMenuDialogProvider = linkMenuDialogProvider;
        assert activityHookProvider != null;
        this.activityHookProvider = activityHookProvider;
        assert bookmarkStoreProvider != null;
        this.bookmarkStoreProvider = bookmarkStoreProvider;
    }

    @Override
    public void injectMembers(FindActionListener instance) {
        // A null tab fails at once with a NullPointerException, before any provider has been
        // asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are set in declaration order. If a provider's get throws, the fields before it
        // stay set and the ones after it keep their old values.
        instance.bus = this.busProvider.get();
        instance.settings = this.settingsProvider.get();
        instance.linkMenuDialog = this.linkMenuDialogProvider.get();
        instance.activityHook = this.activityHookProvider.get();
        instance.bookmarkStore = this.bookmarkStoreProvider.get();
    }

    /**
     * Static factory, same as calling the constructor.
     */
    public static dagger.MembersInjector<FindActionListener> create(javax.inject.Provider<com.squareup.otto.Bus> busProvider, javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<LinkMenuDialog> linkMenuDialogProvider, javax.inject.Provider<ActivityHook> activityHookProvider, javax.inject.Provider<BookmarkStore> bookmarkStoreProvider) {
        // Keeps no cache: each call returns a separate injector over the same providers.
        return new FindActionListenerFactory(busProvider, settingsProvider, linkMenuDialogProvider, activityHookProvider, bookmarkStoreProvider);
    }
}
