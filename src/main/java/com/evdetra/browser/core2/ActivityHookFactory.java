package com.evdetra.browser.core2;

import dagger.MembersInjector;
import dagger.internal.Factory;

/**
 * A {@link Factory} implementation for {@link ActivityHook}.
 */
public final class ActivityHookFactory implements Factory {

	/**
	 * A members-injector for ActivityHook instances.
	 */
	private final MembersInjector<ActivityHook> membersInjector;

	/**
	 * Retrieve an instance of ActivityHook.
	 *
	 * @return an instance of ActivityHook.
	 */
	@Override
	public Object get() {
		// Every call creates and injects a new ActivityHook; instances are not shared.
		return createInstance();
	}

	/**
	 * Creates a new ActivityHookFactory for the given members-injector to
	 * inject instances into.
	 *
	 * @param membersInjector a members-injector to inject instances into.
	 */
	public ActivityHookFactory(
			MembersInjector<ActivityHook> membersInjector) {
		// Only enforced when assertions are enabled.
		assert membersInjector != null;
		this.membersInjector = membersInjector;
	}

	/**
	 * Creates a new ActivityHook instance and injects its members.
	 *
	 * @return a new ActivityHook instance.
	 */
	public ActivityHook createInstance() {
		// The constructor already injects through the app component. injectMembers then reassigns
		// both fields from this factory's injector.
		ActivityHook instance = new ActivityHook();
		membersInjector.injectMembers(instance);
		return instance;
	}

	/**
	 * Creates a new Factory for ActivityHook instances.
	 *
	 * @param membersInjector a members-injector to inject instances into.
	 * @return a new factory of ActivityHook instances.
	 */
	public static Factory<ActivityHook> create(
            MembersInjector<ActivityHook> membersInjector) {
		return new ActivityHookFactory(membersInjector);
	}
}
