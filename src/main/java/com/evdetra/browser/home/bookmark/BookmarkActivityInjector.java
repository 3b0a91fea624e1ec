/*
 * Dagger members injector for BookmarkActivity. injectMembers first runs the BaseActivity2
 * injector on the instance, then sets eventBus from the bus provider; create returns a new
 * injector built from those two dependencies.
 */
package com.evdetra.browser.home.bookmark;

import com.squareup.otto.Bus;
import com.evdetra.browser.core.base.BaseActivity2;

public final class BookmarkActivityInjector implements dagger.MembersInjector<BookmarkActivity> {
	private final dagger.MembersInjector<BaseActivity2> baseInjector;
	private final javax.inject.Provider<Bus> busProvider;

	public BookmarkActivityInjector(dagger.MembersInjector<BaseActivity2> baseInjector, javax.inject.Provider<Bus> busProvider) {
		assert baseInjector != null;
		this.baseInjector = baseInjector;
		assert busProvider != null;
		this.busProvider = busProvider;
	}

	@Override
	public void injectMembers(BookmarkActivity instance) {
		// A null instance fails at once rather than partway through injection.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		} else {
			this.baseInjector.injectMembers(instance);
			// Runs after the base fields are filled; the bus comes from a fresh provider get() on
			// each injection.
			instance.eventBus = this.busProvider.get();
		}
	}

	public static dagger.MembersInjector<BookmarkActivity> create(dagger.MembersInjector<BaseActivity2> baseInjector, javax.inject.Provider<Bus> busProvider) {
		return new BookmarkActivityInjector(baseInjector, busProvider);
	}
}
