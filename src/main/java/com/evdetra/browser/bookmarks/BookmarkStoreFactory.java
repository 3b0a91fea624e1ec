/*
 * Builds BookmarkStore instances for dagger from a context provider. Each get() or
 * createBookmarkStore() call makes a new store, and so starts a new background load of the
 * bookmark file.
 */
package com.evdetra.browser.bookmarks;

import android.content.Context;

/**
 * 书签库 工厂
 */
public final class BookmarkStoreFactory implements dagger.internal.Factory {

    private final javax.inject.Provider<Context> contextProvider;

    public BookmarkStoreFactory(javax.inject.Provider<Context> contextProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        return createBookmarkStore();
    }

    public BookmarkStore createBookmarkStore() {
        return new BookmarkStore(
                contextProvider.get());
    }

    /**
     * Static entry point that wraps the provider in a new factory; the provider must not be null.
     */
    public static dagger.internal.Factory<BookmarkStore> create(javax.inject.Provider<Context> contextProvider) {
        return new BookmarkStoreFactory(contextProvider);
    }
}
