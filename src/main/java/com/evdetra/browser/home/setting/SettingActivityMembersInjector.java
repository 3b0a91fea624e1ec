/*
 * Dagger members injector for SettingActivity. injectMembers runs the BaseActivity2 injector on
 * the instance first, so base-class fields are filled before the subclass field. It then stores
 * the result of settingsProvider.get() in the package-private settings field. create only forwards
 * both dependencies to the constructor.
 */
package com.evdetra.browser.home.setting;

import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.inject.AppSettings;

/**
 * Fills the settings field of a SettingActivity after the BaseActivity2 part.
 */
public final class SettingActivityMembersInjector implements dagger.MembersInjector<SettingActivity> {
    private final dagger.MembersInjector<BaseActivity2> superInjector;
    private final javax.inject.Provider<AppSettings> settingsProvider;

    public SettingActivityMembersInjector(dagger.MembersInjector<BaseActivity2> superInjector, javax.inject.Provider<AppSettings> settingsProvider) {
        // These asserts check the dependencies only when assertions are enabled at run time.
        assert superInjector != null;
        this.superInjector = superInjector;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public void injectMembers(SettingActivity instance) {
        // A null activity fails at once with a clear message, before either injector touches it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        this.superInjector.injectMembers(instance);
        instance.settings = this.settingsProvider.get();
    }

    public static dagger.MembersInjector<SettingActivity> create(dagger.MembersInjector<BaseActivity2> superInjector, javax.inject.Provider<AppSettings> settingsProvider) {
        return new SettingActivityMembersInjector(superInjector, settingsProvider);
    }
}
