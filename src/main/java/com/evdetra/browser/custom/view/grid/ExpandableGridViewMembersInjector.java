/*
 * Dagger members injector for ExpandableGridView. injectMembers first runs the GridView injector
 * on the instance, so superclass members are set first. It then takes a Bus from busProvider and
 * stores it in the package-private bus field. create only wraps the constructor.
 */
package com.evdetra.browser.custom.view.grid;

import android.widget.GridView;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the superclass members first, then sets bus from busProvider on each injectMembers call.
 */
public final class ExpandableGridViewMembersInjector implements MembersInjector<ExpandableGridView> {
    private final MembersInjector<GridView> viewInjector;
    private final Provider<Bus> busProvider;

    public ExpandableGridViewMembersInjector(MembersInjector<GridView> viewInjector,
            Provider<Bus> busProvider) {
        // These asserts run only when assertions are enabled; otherwise a null provider is
        // accepted here and fails at the first injectMembers.
        assert viewInjector != null;
        this.viewInjector = viewInjector;
        assert busProvider != null;
        this.busProvider = busProvider;
    }

    @Override
    public void injectMembers(ExpandableGridView instance) {
        // A null instance fails at once with a clear message instead of partway through injection.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        viewInjector.injectMembers(instance);
        // get is called again on each injection, so every grid receives whatever the provider
        // returns at that time.
        instance.bus = busProvider.get();
    }

    public static MembersInjector<ExpandableGridView> create(MembersInjector<GridView> viewInjector,
            Provider<Bus> busProvider) {
        return new ExpandableGridViewMembersInjector(viewInjector, busProvider);
    }
}
