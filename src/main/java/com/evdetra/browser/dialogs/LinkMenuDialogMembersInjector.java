package com.evdetra.browser.dialogs;

import com.e.b.b_2;
import com.evdetra.browser.bookmarks.BookmarkStore;
import com.evdetra.browser.inject.AppSettings;

/**
 * 链接菜单对话框 注入器
 */
public final class LinkMenuDialogMembersInjector implements b.a_2<LinkMenuDialog> {

    /** 书签库 */
    private final c.a.a_2<BookmarkStore> bookmarkStoreProvider;

    /** AppSettings */
    private final c.a.a_2<AppSettings> settingsProvider;

    /** eventBus */
    private final c.a.a_2<b_2> busProvider;

    /**
     * These asserts run only when assertions are enabled; otherwise a null provider fails during
     * injection.
     */
    public LinkMenuDialogMembersInjector(c.a.a_2<BookmarkStore> bookmarkStoreProvider,
                                         c.a.a_2<AppSettings> settingsProvider,
                                         c.a.a_2<b_2> busProvider) {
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
    public void a(LinkMenuDialog instance) {
        // Rejects null up front instead of failing at the first field assignment.
        if (instance == null) throw new NullPointerException("Cannot inject members into a null reference");

        // Every injection asks each provider again; the fields are package-private so this class
        // in the same package can set them.
        instance.bookmarkStore = bookmarkStoreProvider.b();

        instance.settings = settingsProvider.b();

        instance.bus = busProvider.b();
    }

    public static b.a_2<LinkMenuDialog> create(
            c.a.a_2<BookmarkStore> bookmarkStoreProvider,
            c.a.a_2<AppSettings> settingsProvider,
            c.a.a_2<b_2> busProvider) {
        return new LinkMenuDialogMembersInjector(bookmarkStoreProvider,
                settingsProvider, busProvider);
    }
}
