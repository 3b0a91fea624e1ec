/*
 * Injects a MenuActionListener in two steps: first the WebChromeClient injector, then the host
 * filter from its provider. create builds it once, and injectMembers runs for each listener.
 */
package com.evdetra.browser.app.controller;

import android.webkit.WebChromeClient;

import com.evdetra.browser.core2.HostFilter;

/**
 * Fills the fields of a MenuActionListener from the app graph's providers, after the super
 * injector has filled the WebChromeClient part. Despite the name it is a members-injector:
 * create returns the dagger.MembersInjector.
 */
public final class MenuActionListenerFactory implements dagger.MembersInjector<MenuActionListener> {
    /**
     * Covers any injected fields of the WebChromeClient supertype.
     */
    private final dagger.MembersInjector<WebChromeClient> superInjector;
    private final javax.inject.Provider<HostFilter> hostFilterProvider;

    public MenuActionListenerFactory(dagger.MembersInjector<WebChromeClient> superInjector, javax.inject.Provider<HostFilter> hostFilterProvider) {
        // assert checks run only when assertions are enabled.
        assert superInjector != null;
        this.superInjector = superInjector;
        assert hostFilterProvider != null;
        this.hostFilterProvider = hostFilterProvider;
    }

    @Override
    public void injectMembers(MenuActionListener instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The supertype step runs first, so its fields are in place before the subclass field. A
        // null instance has already failed above, before either step.
        this.superInjector.injectMembers(instance);
        // Each listener gets a new get; whether listeners share one filter depends on the
        // provider.
        instance.hostFilter = this.hostFilterProvider.get();
    }

    /**
     * Static factory, same as calling the constructor.
     */
    public static dagger.MembersInjector<MenuActionListener> create(dagger.MembersInjector<WebChromeClient> superInjector, javax.inject.Provider<HostFilter> hostFilterProvider) {
        return new MenuActionListenerFactory(superInjector, hostFilterProvider);
    }
}
