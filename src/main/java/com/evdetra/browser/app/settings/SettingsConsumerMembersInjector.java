/*
 * Dagger members injector that copies the provider's value into SettingsConsumer.settings; create
 * builds one around a given provider.
 */
package com.evdetra.browser.app.settings;

import com.evdetra.browser.inject.AppSettings;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets settings from settingsProvider on each injectMembers call.
 */
public final class SettingsConsumerMembersInjector implements MembersInjector<SettingsConsumer> {
    private final Provider<AppSettings> settingsProvider;

    public SettingsConsumerMembersInjector(Provider<AppSettings> settingsProvider) {
        // Checked only when assertions are enabled; otherwise no null check happens here.
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public void injectMembers(SettingsConsumer instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Calls get on every injection, so each instance receives whatever the provider returns at
        // that moment.
        instance.settings = settingsProvider.get();
    }

    public static MembersInjector<SettingsConsumer> create(Provider<AppSettings> settingsProvider) {
        return new SettingsConsumerMembersInjector(settingsProvider);
    }
}
