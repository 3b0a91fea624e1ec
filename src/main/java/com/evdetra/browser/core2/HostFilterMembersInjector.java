package com.evdetra.browser.core2;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.evdetra.browser.inject.AppSettings;

/**
 * A {@link MembersInjector} implementation for {@link HostFilter}.
 */
public final class HostFilterMembersInjector implements
		MembersInjector<HostFilter> {
	/**
	 * A provider of AppSettings instances.
	 */
	private final Provider<AppSettings> settingsProvider;

	/**
	 * Creates a new HostFilterMembersInjector for the given provider to
	 * supply injected instances.
	 *
	 * @param settingsProvider a provider of AppSettings instances.
	 */
	public HostFilterMembersInjector(Provider<AppSettings> settingsProvider) {
		// Only checked when assertions are enabled.
		assert settingsProvider != null;
		this.settingsProvider = settingsProvider;
	}

	/**
	 * Injects members into the provided HostFilter instance.
	 *
	 * @param instance an instance to inject members into.
	 */
	@Override
	public void injectMembers(HostFilter instance) {
		// A null instance throws before the provider is asked for anything.
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		// Overwrites whatever settings the instance already received in its own constructor.
		instance.settings = settingsProvider.get();
	}

	/**
	 * Returns a new HostFilterMembersInjector instance for the given
	 * provider.
	 *
	 * @param settingsProvider a provider of AppSettings instances.
	 * @return a new HostFilterMembersInjector instance.
	 */
	public static MembersInjector<HostFilter> create(
			Provider<AppSettings> settingsProvider) {
		return new HostFilterMembersInjector(settingsProvider);
	}
}
