/*
 * Injects a TabEventListener: first the WebViewClient supertype's injector, then the lifecycle
 * hook, host filter and settings from their providers. create builds it once over the providers,
 * and injectMembers runs for each listener.
 */
package com.evdetra.browser.app.controller;

import android.webkit.WebViewClient;

import com.evdetra.browser.core2.ActivityHook;
import com.evdetra.browser.core2.HostFilter;
import com.evdetra.browser.inject.AppSettings;

/**
 * Fills the fields of a TabEventListener from the app graph's providers, after the super
 * injector has filled the WebViewClient part.
 */
public final class TabEventListenerMembersInjector implements dagger.MembersInjector<TabEventListener> {
    /**
     * Covers any injected fields of the WebViewClient supertype.
     */
    private final dagger.MembersInjector<WebViewClient> superInjector;
    private final javax.inject.Provider<ActivityHook> activityHookProvider;
    private final javax.inject.Provider<HostFilter> hostFilterProvider;
    private final javax.inject.Provider<AppSettings> settingsProvider;

    /**
     * Only stores the providers; nothing is fetched until injectMembers runs.
     */
    public TabEventListenerMembersInjector(dagger.MembersInjector<WebViewClient> superInjector, javax.inject.Provider<ActivityHook> activityHookProvider, javax.inject.Provider<HostFilter> hostFilterProvider, javax.inject.Provider<AppSettings> settingsProvider) {
        // assert checks run only when assertions are enabled.
        assert superInjector != null;
        this.superInjector = superInjector;
        assert activityHookProvider != null;
        this.activityHookProvider = activityHookProvider;
        assert hostFilterProvider != null;
        this.hostFilterProvider = hostFilterProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public void injectMembers(TabEventListener instance) {
        // A null instance fails before the super injector or any provider is used.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The supertype goes first, then the subclass fields in declaration order. If a get
        // throws, the later fields keep their old values.
        this.superInjector.injectMembers(instance);
        instance.activityHook = this.activityHookProvider.get();
        // Each listener triggers its own get; whether tabs share one HostFilter depends on the
        // provider.
        instance.hostFilter = this.hostFilterProvider.get();
        instance.settings = this.settingsProvider.get();
    }

    /**
     * Static factory, same as calling the constructor.
     */
    public static dagger.MembersInjector<TabEventListener> create(dagger.MembersInjector<WebViewClient> superInjector, javax.inject.Provider<ActivityHook> activityHookProvider, javax.inject.Provider<HostFilter> hostFilterProvider, javax.inject.Provider<AppSettings> settingsProvider) {
        return new TabEventListenerMembersInjector(superInjector, activityHookProvider, hostFilterProvider, settingsProvider);
    }
}
