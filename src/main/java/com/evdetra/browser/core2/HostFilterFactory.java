package com.evdetra.browser.core2;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A {@link Factory} implementation for {@link HostFilter}.
 */
public final class HostFilterFactory implements Factory {

	/**
	 * A members-injector for HostFilter instances.
	 */
	private final MembersInjector<HostFilter> membersInjector;
	/**
	 * A provider of Context instances.
	 */
	private final Provider<Context> contextProvider;

	/**
	 * Retrieve an instance of HostFilter.
	 *
	 * @return an instance of HostFilter.
	 */
	@Override
	public Object get() {
		// Every call builds a new HostFilter; nothing is cached.
		return createInstance();
	}

	/**
	 * Creates a new HostFilterFactory for the given members-injector to
	 * inject instances into, and the given provider to supply the injected
	 * instances.
	 *
	 * @param membersInjector a members-injector to inject instances into.
	 * @param contextProvider a provider to supply instances to inject.
	 */
	public HostFilterFactory(MembersInjector<HostFilter> membersInjector,
			Provider<Context> contextProvider) {
		// These asserts only run when assertions are enabled; otherwise null is accepted here.
		assert membersInjector != null;
		this.membersInjector = membersInjector;
		assert contextProvider != null;
		this.contextProvider = contextProvider;
	}

	/**
	 * Creates a new HostFilter instance and injects its members.
	 *
	 * @return a new HostFilter instance.
	 */
	public HostFilter createInstance() {
		// The HostFilter constructor reads settings, so it relies on its own injection through the
		// app component. injectMembers then assigns settings again.
		HostFilter instance = new HostFilter(contextProvider.get());
		membersInjector.injectMembers(instance);
		return instance;
	}

	/**
	 * Creates a new Factory for HostFilter instances.
	 *
	 * @param membersInjector a members-injector to inject instances into.
	 * @param contextProvider a provider to supply instances to inject.
	 * @return a new factory of HostFilter instances.
	 */
	public static Factory<HostFilter> create(
            MembersInjector<HostFilter> membersInjector,
            Provider<Context> contextProvider) {
		return new HostFilterFactory(membersInjector,
				contextProvider);
	}
}
