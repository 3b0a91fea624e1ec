package com.evdetra.browser.core2;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.evdetra.browser.inject.AppSettings;

/**
 * A {@link MembersInjector} implementation for {@link ActivityHook}.
 */
public final class ActivityHookMembersInjector implements
		MembersInjector<ActivityHook> {
	/**
	 * A provider of AppSettings instances.
	 */
	private final Provider<AppSettings> settingsProvider;
	/**
	 * A provider of com.squareup.otto.Bus instances.
	 */
	private final Provider<com.squareup.otto.Bus> busProvider;

	/**
	 * Creates a new ActivityHookMembersInjector for the given providers to
	 * supply injected instances.
	 *
	 * @param settingsProvider a provider of AppSettings instances.
	 * @param busProvider a provider of com.squareup.otto.Bus instances.
	 */
	public ActivityHookMembersInjector(
			Provider<AppSettings> settingsProvider,
			Provider<com.squareup.otto.Bus> busProvider) {
		// These null checks only run when assertions are enabled.
		assert settingsProvider != null;
		this.settingsProvider = settingsProvider;
		assert busProvider != null;
		this.busProvider = busProvider;
	}

	/**
	 * Injects members into the provided ActivityHook instance.
	 *
	 * @param instance an instance to inject members into.
	 */
	@Override
	public void injectMembers(ActivityHook instance) {
		// A null instance throws before either provider is called.
		if (instance == null) {
			throw new NullPointerException(
					"Cannot inject members into a null reference");
		}
		// Both fields are replaced, including values the ActivityHook constructor set through the
		// app component.
		instance.settings = settingsProvider.get();
		instance.bus = busProvider.get();
	}

	/**
	 * Returns a new ActivityHookMembersInjector instance for the given
	 * providers.
	 *
	 * @param settingsProvider a provider of AppSettings instances.
	 * @param busProvider a provider of com.squareup.otto.Bus instances.
	 * @return a new ActivityHookMembersInjector instance.
	 */
	public static MembersInjector<ActivityHook> create(
			Provider<AppSettings> settingsProvider,
			Provider<com.squareup.otto.Bus> busProvider) {
		return new ActivityHookMembersInjector(settingsProvider, busProvider);
	}
}
