/*
 * Assigns the settings, bookmark store, event bus and application of a TabManager from their
 * providers. create builds the injector once, and each injectMembers call asks every provider
 * again.
 */
package com.evdetra.browser.app.controller;

import android.app.Application;

import com.evdetra.browser.bookmarks.BookmarkStore;
import com.evdetra.browser.inject.AppSettings;

/**
 * Fills the fields of a TabManager from the app graph's providers.
 */
public final class TabManagerMembersInjector implements dagger.MembersInjector<TabManager> {
    /**
     * There is one provider per field. The constructor only stores them, so nothing is created
     * until injectMembers runs.
     */
    private final javax.inject.Provider<AppSettings> settingsProvider;
    private final javax.inject.Provider<BookmarkStore> bookmarkStoreProvider;
    private final javax.inject.Provider<com.squareup.otto.Bus> busProvider;
    private final javax.inject.Provider<Application> applicationProvider;

    public TabManagerMembersInjector(javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<BookmarkStore> bookmarkStoreProvider, javax.inject.Provider<com.squareup.otto.Bus> busProvider, javax.inject.Provider<Application> applicationProvider) {
        // assert checks run only when assertions are enabled.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert bookmarkStoreProvider != null;
        this.bookmarkStoreProvider = bookmarkStoreProvider;
        assert busProvider != null;
        this.busProvider = busProvider;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public void injectMembers(TabManager instance) {
        // A null manager fails before any provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are assigned in declaration order. If a get throws, the fields after it keep
        // their old values.
        instance.settings = this.settingsProvider.get();
        instance.bookmarkStore = this.bookmarkStoreProvider.get();
        instance.bus = this.busProvider.get();
        // TabManager passes application to BundleStorage for its saved-tabs file, so it must be
        // set before saveTabs, loadSavedTabs or clearTabs run.
        instance.application = this.applicationProvider.get();
    }

    /**
     * Static factory, same as calling the constructor.
     */
    public static dagger.MembersInjector<TabManager> create(javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<BookmarkStore> bookmarkStoreProvider, javax.inject.Provider<com.squareup.otto.Bus> busProvider, javax.inject.Provider<Application> applicationProvider) {
        return new TabManagerMembersInjector(settingsProvider, bookmarkStoreProvider, busProvider, applicationProvider);
    }
}
