/*
 * Keeps a BaseActivity2 injector and a provider of Otto Bus objects, and applies both to each
 * DownloadActivity passed to injectMembers. Whether all activities share one bus depends on what
 * the provider returns on each get call.
 */
package com.evdetra.browser.home.download;

import com.evdetra.browser.core.base.BaseActivity2;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills DownloadActivity's eventBus after the inherited BaseActivity2 members.
 */
public final class DownloadActivity_MembersInjector implements MembersInjector<DownloadActivity> {
  private final MembersInjector<BaseActivity2> baseInjector;
  private final Provider<com.squareup.otto.Bus> eventBusProvider;

  public DownloadActivity_MembersInjector(
      MembersInjector<BaseActivity2> baseInjector, Provider<com.squareup.otto.Bus> eventBusProvider) {
    // Asserts are skipped unless assertions are enabled, so a null argument may only surface
    // later, at injection.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public void injectMembers(DownloadActivity instance) {
    // A null target is rejected before either collaborator is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are filled before eventBus, the same order the settings injector uses.
    baseInjector.injectMembers(instance);
    instance.eventBus = eventBusProvider.get();
  }

  public static MembersInjector<DownloadActivity> create(
      MembersInjector<BaseActivity2> baseInjector, Provider<com.squareup.otto.Bus> eventBusProvider) {
    return new DownloadActivity_MembersInjector(baseInjector, eventBusProvider);
  }
}
