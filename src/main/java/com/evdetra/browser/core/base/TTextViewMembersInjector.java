/*
 * Fills in the Bus field of a TTextView. The TextView-level injector runs first, then the field
 * gets busProvider.get(). TTextView reaches this through BrowserApp.getComponent().inject(this) in
 * its constructors, and after that it registers on the bus only while it is attached.
 */
package com.evdetra.browser.core.base;

import android.widget.TextView;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TTextViewMembersInjector implements MembersInjector<TTextView> {
    private final MembersInjector<TextView> viewInjector;
    private final Provider<Bus> busProvider;

    /**
     * Both dependencies are fixed here; null checks happen only when assertions are enabled.
     */
    public TTextViewMembersInjector(MembersInjector<TextView> viewInjector,
            Provider<Bus> busProvider) {
        assert viewInjector != null;
        this.viewInjector = viewInjector;
        assert busProvider != null;
        this.busProvider = busProvider;
    }

    @Override
    public void injectMembers(TTextView instance) {
        // A null target is rejected with an explicit message before any injection.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        viewInjector.injectMembers(instance);
        // The bus is assigned last, after the superclass members.
        instance.bus = busProvider.get();
    }

    public static MembersInjector<TTextView> create(MembersInjector<TextView> viewInjector,
            Provider<Bus> busProvider) {
        return new TTextViewMembersInjector(viewInjector, busProvider);
    }
}
