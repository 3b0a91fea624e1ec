package com.evdetra.browser.home.bookmark;

import com.e.b.b_2;
import com.evdetra.browser.core.base.BaseActivity2;

/**
 * Injects base members first through baseInjector, then assigns eventBus from busProvider.
 */
public final class BookmarkActivityInjector implements b.a_2<BookmarkActivity> {
	private final b.a_2<BaseActivity2> baseInjector;
	private final c.a.a_2<b_2> busProvider;

	public BookmarkActivityInjector(b.a_2<BaseActivity2> baseInjector, c.a.a_2<b_2> busProvider) {
		// These asserts run only with assertions enabled. Otherwise null providers are accepted
		// here.
		assert baseInjector != null;
		this.baseInjector = baseInjector;
		assert busProvider != null;
		this.busProvider = busProvider;
	}

	@Override
	public void a(BookmarkActivity instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		} else {
			this.baseInjector.a(instance);
			instance.eventBus = this.busProvider.b();
		}
	}

	public static b.a_2<BookmarkActivity> create(b.a_2<BaseActivity2> baseInjector, c.a.a_2<b_2> busProvider) {
		return new BookmarkActivityInjector(baseInjector, busProvider);
	}
}
