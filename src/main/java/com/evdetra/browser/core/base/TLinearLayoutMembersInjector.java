/*
 * Fills in the Bus field of a TLinearLayout and of its subclasses. The LinearLayout-level injector
 * runs first, then the field gets busProvider.get(). TLinearLayout reaches it through
 * BrowserApp.getComponent().inject(this) in its constructors.
 */
package com.evdetra.browser.core.base;

import android.widget.LinearLayout;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TLinearLayoutMembersInjector implements MembersInjector<TLinearLayout> {
    private final MembersInjector<LinearLayout> viewInjector;
    private final Provider<Bus> busProvider;

    /**
     * The asserts check only when assertions are enabled; otherwise a null provider fails later in
     * injectMembers.
     */
    public TLinearLayoutMembersInjector(MembersInjector<LinearLayout> viewInjector,
            Provider<Bus> busProvider) {
        assert viewInjector != null;
        this.viewInjector = viewInjector;
        assert busProvider != null;
        this.busProvider = busProvider;
    }

    @Override
    public void injectMembers(TLinearLayout instance) {
        // A null target is rejected with an explicit message.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        viewInjector.injectMembers(instance);
        // Asks the provider at each injection, so how far views share one Bus depends on how the
        // provider is scoped.
        instance.bus = busProvider.get();
    }

    public static MembersInjector<TLinearLayout> create(MembersInjector<LinearLayout> viewInjector,
            Provider<Bus> busProvider) {
        return new TLinearLayoutMembersInjector(viewInjector, busProvider);
    }
}
