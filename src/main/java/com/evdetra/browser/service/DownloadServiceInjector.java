/*
 * Fills the injected members of a DownloadService. injectMembers first runs the Service-level
 * injector on the instance and then sets its appSettings field, asking the provider for a value on
 * each call. create is a factory for this injector. The constructor's null asserts only check when
 * assertions are enabled.
 */
package com.evdetra.browser.service;

import android.app.Service;

import com.evdetra.browser.inject.AppSettings;

public final class DownloadServiceInjector implements dagger.MembersInjector<DownloadService>
{


  private final dagger.MembersInjector<Service> parentInjector;


  private final javax.inject.Provider<AppSettings> appSettingsProvider;


  public DownloadServiceInjector(
      dagger.MembersInjector<Service> parentInjector,
      javax.inject.Provider<AppSettings> appSettingsProvider)
  {
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert appSettingsProvider != null;
    this.appSettingsProvider = appSettingsProvider;
  }

  @Override
  public void injectMembers(DownloadService instance)
  {
    if (instance == null)
    {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent members go first, so the Service-level injection is complete before the subclass
    // field is set.
    parentInjector.injectMembers(instance);
    instance.appSettings = appSettingsProvider.get();
  }

  public static dagger.MembersInjector<DownloadService> create(
      dagger.MembersInjector<Service> parentInjector,
      javax.inject.Provider<AppSettings> appSettingsProvider)
  {
    return new DownloadServiceInjector(
        parentInjector,
        appSettingsProvider);
  }
}
