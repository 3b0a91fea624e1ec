/*
 * Fills the fields of a ChooseSaveDownloadActivity in two steps: the injector for BaseActivity2
 * handles inherited members, then the settings field is set from a provider. Both collaborators
 * come through the constructor or create and are kept for the injector's life. Each injectMembers
 * call asks the provider again.
 */
package com.evdetra.browser.home.download;

import com.evdetra.browser.core.base.BaseActivity2;
import com.evdetra.browser.inject.AppSettings;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ChooseSaveDownloadActivity_MembersInjector
    implements MembersInjector<ChooseSaveDownloadActivity> {
  private final MembersInjector<BaseActivity2> baseInjector;
  private final Provider<AppSettings> appSettingsProvider;

  public ChooseSaveDownloadActivity_MembersInjector(
      MembersInjector<BaseActivity2> baseInjector, Provider<AppSettings> appSettingsProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null collaborator is
    // stored and only fails when injectMembers uses it.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert appSettingsProvider != null;
    this.appSettingsProvider = appSettingsProvider;
  }

  @Override
  public void injectMembers(ChooseSaveDownloadActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited members are filled first. Then settings gets whatever the provider
    // returns on this call.
    baseInjector.injectMembers(instance);
    instance.settings = appSettingsProvider.get();
  }

  /**
   * Static factory that does nothing beyond calling the constructor.
   */
  public static MembersInjector<ChooseSaveDownloadActivity> create(
      MembersInjector<BaseActivity2> baseInjector, Provider<AppSettings> appSettingsProvider) {
    return new ChooseSaveDownloadActivity_MembersInjector(baseInjector, appSettingsProvider);
  }
}
