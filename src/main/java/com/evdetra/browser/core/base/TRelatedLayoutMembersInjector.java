/*
 * Fills in the Bus field of a TRelatedLayout and of subclasses such as KRelateLayout. The
 * RelativeLayout-level injector runs first, then the field gets busProvider.get(). TRelatedLayout
 * reaches this through BrowserApp.getComponent().inject(this) in its constructors.
 */
package com.evdetra.browser.core.base;

import android.widget.RelativeLayout;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TRelatedLayoutMembersInjector implements MembersInjector<TRelatedLayout> {
    private final MembersInjector<RelativeLayout> viewInjector;
    private final Provider<Bus> busProvider;

    /**
     * Both dependencies are fixed at construction; a null is caught here only when assertions are
     * enabled.
     */
    public TRelatedLayoutMembersInjector(MembersInjector<RelativeLayout> viewInjector,
            Provider<Bus> busProvider) {
        assert viewInjector != null;
        this.viewInjector = viewInjector;
        assert busProvider != null;
        this.busProvider = busProvider;
    }

    @Override
    public void injectMembers(TRelatedLayout instance) {
        // Rejects null with an explicit message, before any injector runs.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        viewInjector.injectMembers(instance);
        instance.bus = busProvider.get();
    }

    /**
     * Static factory with the same two arguments as the constructor.
     */
    public static MembersInjector<TRelatedLayout> create(
            MembersInjector<RelativeLayout> viewInjector, Provider<Bus> busProvider) {
        return new TRelatedLayoutMembersInjector(viewInjector, busProvider);
    }
}
