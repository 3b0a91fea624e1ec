package com.evdetra.browser.bookmarks;

import android.content.Context;

/**
 * 书签库 工厂
 */
public final class BookmarkStoreFactory implements b.a.a_2 {

    private final c.a.a_2<Context> contextProvider;

    public BookmarkStoreFactory(c.a.a_2<Context> contextProvider) {
        // Checked only when assertions are enabled; otherwise a null provider fails in
        // createBookmarkStore.
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object b() {
        return createBookmarkStore();
    }

    /**
     * Each call builds a new store, which starts its own file load.
     */
    public BookmarkStore createBookmarkStore() {
        return new BookmarkStore(
                contextProvider.b());
    }

    public static b.a.a_2<BookmarkStore> create(c.a.a_2<Context> contextProvider) {
        return new BookmarkStoreFactory(contextProvider);
    }
}
