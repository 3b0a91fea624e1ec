/*
 * Fills a BrowserController's settings and bus fields from two providers, asking each provider
 * again on every call. A null target throws NullPointerException before any field is touched.
 */
package com.evdetra.browser.app.controller;

import com.evdetra.browser.inject.AppSettings;

/**
 * Fills the fields of a BrowserController from the app graph's providers.
 */
public final class BrowserControllerMembersInjector implements dagger.MembersInjector<BrowserController> {
    private final javax.inject.Provider<AppSettings> settingsProvider;
    private final javax.inject.Provider<com.squareup.otto.Bus> busProvider;

    /**
     * The providers are only stored here; no value is fetched until injectMembers runs.
     */
    public BrowserControllerMembersInjector(javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<com.squareup.otto.Bus> busProvider) {
        // assert checks run only when assertions are enabled.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert busProvider != null;
        this.busProvider = busProvider;
    }

    @Override
    public void injectMembers(BrowserController instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.settings = this.settingsProvider.get();
        instance.bus = this.busProvider.get();
    }

    /**
     * Static factory, same as calling the constructor.
     */
    public static dagger.MembersInjector<BrowserController> create(javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<com.squareup.otto.Bus> busProvider) {
        return new BrowserControllerMembersInjector(settingsProvider, busProvider);
    }
}
