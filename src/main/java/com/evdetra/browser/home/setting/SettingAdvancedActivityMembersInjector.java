/*
 * Dagger members injector for SettingAdvancedActivity. injectMembers first runs the BaseActivity2
 * injector, then sets two package-private fields: settings from settingsProvider and eventBus from
 * busProvider. Each field is read from its provider on every call. create only forwards the three
 * dependencies to the constructor.
 */
package com.evdetra.browser.home.setting;

import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.inject.AppSettings;

/**
 * Fills the settings and event bus fields of a SettingAdvancedActivity after the BaseActivity2
 * part.
 */
public final class SettingAdvancedActivityMembersInjector implements dagger.MembersInjector<SettingAdvancedActivity> {
    private final dagger.MembersInjector<BaseActivity2> superInjector;
    private final javax.inject.Provider<AppSettings> settingsProvider;
    private final javax.inject.Provider<com.squareup.otto.Bus> busProvider;

    public SettingAdvancedActivityMembersInjector(dagger.MembersInjector<BaseActivity2> superInjector, javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<com.squareup.otto.Bus> busProvider) {
        // With assertions disabled these checks are skipped, and a null provider only fails when
        // injectMembers calls it.
        assert superInjector != null;
        this.superInjector = superInjector;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert busProvider != null;
        this.busProvider = busProvider;
    }

    @Override
    public void injectMembers(SettingAdvancedActivity instance) {
        // A null activity fails at once with a clear message, before any field is set.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The base part goes first, so BaseActivity2 members are in place before the subclass
        // fields.
        this.superInjector.injectMembers(instance);
        instance.settings = this.settingsProvider.get();
        // settings and eventBus come from separate providers and do not depend on each other, so
        // their order here does not matter.
        instance.eventBus = this.busProvider.get();
    }

    public static dagger.MembersInjector<SettingAdvancedActivity> create(dagger.MembersInjector<BaseActivity2> superInjector, javax.inject.Provider<AppSettings> settingsProvider, javax.inject.Provider<com.squareup.otto.Bus> busProvider) {
        return new SettingAdvancedActivityMembersInjector(superInjector, settingsProvider, busProvider);
    }
}
