/*
 * Fills in the Bus field of a TButton. The Button-level injector runs first, then the field gets
 * busProvider.get(). TButton reaches this through BrowserApp.getComponent().inject(this) in its
 * constructors. After that, the button registers on the bus while it is attached.
 */
package com.evdetra.browser.core.base;

import android.widget.Button;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TButtonMembersInjector implements MembersInjector<TButton> {
    private final MembersInjector<Button> viewInjector;
    private final Provider<Bus> busProvider;

    public TButtonMembersInjector(MembersInjector<Button> viewInjector,
            Provider<Bus> busProvider) {
        assert viewInjector != null;
        this.viewInjector = viewInjector;
        assert busProvider != null;
        this.busProvider = busProvider;
    }

    @Override
    public void injectMembers(TButton instance) {
        // Fails fast with a message, because injecting into null has no meaning.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Parent members come first so the superclass state is set before this class's field.
        viewInjector.injectMembers(instance);
        instance.bus = busProvider.get();
    }

    /**
     * Static factory with the same two arguments as the constructor.
     */
    public static MembersInjector<TButton> create(MembersInjector<Button> viewInjector,
            Provider<Bus> busProvider) {
        return new TButtonMembersInjector(viewInjector, busProvider);
    }
}
