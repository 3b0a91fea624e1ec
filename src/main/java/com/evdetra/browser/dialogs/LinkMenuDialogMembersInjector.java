/*
 * Fills the package-visible dependency fields of a LinkMenuDialog (the bookmark store, app
 * settings and event bus), one provider per field. The constructor rejects null providers through
 * assertions, which only run when assertions are enabled. injectMembers takes one fresh value from
 * each provider per call.
 */
package com.evdetra.browser.dialogs;

import com.squareup.otto.Bus;
import com.evdetra.browser.bookmarks.BookmarkStore;
import com.evdetra.browser.inject.AppSettings;

/**
 * 链接菜单对话框 注入器
 */
public final class LinkMenuDialogMembersInjector implements dagger.MembersInjector<LinkMenuDialog> {

    /** 书签库 */
    private final javax.inject.Provider<BookmarkStore> bookmarkStoreProvider;

    /** AppSettings */
    private final javax.inject.Provider<AppSettings> settingsProvider;

    /** eventBus */
    private final javax.inject.Provider<Bus> busProvider;

    public LinkMenuDialogMembersInjector(javax.inject.Provider<BookmarkStore> bookmarkStoreProvider,
                                         javax.inject.Provider<AppSettings> settingsProvider,
                                         javax.inject.Provider<Bus> busProvider) {
        assert bookmarkStoreProvider != null;

        this.bookmarkStoreProvider = bookmarkStoreProvider;

        assert settingsProvider != null;

        this.settingsProvider = settingsProvider;

        assert busProvider != null;

        this.busProvider = busProvider;
    }

    /**
     * 注入器
     * @param instance
     */
    @Override
    public void injectMembers(LinkMenuDialog instance) {
        // A null instance fails here with a message, before any provider is called.
        if (instance == null) throw new NullPointerException("Cannot inject members into a null reference");

        // Each get() call is made per injection, so whether dialogs share a store depends on the
        // provider's scope.
        instance.bookmarkStore = bookmarkStoreProvider.get();

        instance.settings = settingsProvider.get();

        instance.bus = busProvider.get();
    }

    /**
     * Static entry point that builds the injector from three providers.
     */
    public static dagger.MembersInjector<LinkMenuDialog> create(
            javax.inject.Provider<BookmarkStore> bookmarkStoreProvider,
            javax.inject.Provider<AppSettings> settingsProvider,
            javax.inject.Provider<Bus> busProvider) {
        return new LinkMenuDialogMembersInjector(bookmarkStoreProvider,
                settingsProvider, busProvider);
    }
}
