/*
 * Fills BrowserApp's injected fields for the Dagger component. Each injectMembers call first lets
 * the Application injector handle inherited members, then asks each provider for a value and
 * writes it into bus and settings; whether those values are shared singletons depends on the
 * providers' bindings. The constructor's null checks run only when assertions are enabled, so a
 * null provider otherwise fails later, at get().
 */
package com.evdetra.browser;

import android.app.Application;

import com.evdetra.browser.inject.AppSettings;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects the superclass members first, then sets bus and settings on each injectMembers call.
 */
public final class BrowserAppMembersInjector implements MembersInjector<BrowserApp> {
    private final MembersInjector<Application> supertypeInjector;
    private final Provider<Bus> busProvider;
    private final Provider<AppSettings> settingsProvider;

    public BrowserAppMembersInjector(MembersInjector<Application> supertypeInjector,
            Provider<Bus> busProvider, Provider<AppSettings> settingsProvider) {
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert busProvider != null;
        this.busProvider = busProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public void injectMembers(BrowserApp instance) {
        // A null target is rejected before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        supertypeInjector.injectMembers(instance);
        instance.bus = busProvider.get();
        instance.settings = settingsProvider.get();
    }

    public static MembersInjector<BrowserApp> create(MembersInjector<Application> supertypeInjector,
            Provider<Bus> busProvider, Provider<AppSettings> settingsProvider) {
        return new BrowserAppMembersInjector(supertypeInjector, busProvider, settingsProvider);
    }
}
