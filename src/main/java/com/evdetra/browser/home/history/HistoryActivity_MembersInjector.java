/*
 * Fills HistoryActivity's injected field: it first runs the injector for BaseActivity2, then sets
 * eventBus from the bus provider. Instances come from the create factory or the constructor, each
 * taking the base injector and the bus provider.
 */
package com.evdetra.browser.home.history;

import com.evdetra.browser.core.base.BaseActivity2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class HistoryActivity_MembersInjector
    implements MembersInjector<HistoryActivity> {
  private final MembersInjector<BaseActivity2> baseMembersInjector;
  private final Provider<com.squareup.otto.Bus> eventBusProvider;

  public HistoryActivity_MembersInjector(MembersInjector<BaseActivity2> baseMembersInjector,
      Provider<com.squareup.otto.Bus> eventBusProvider) {
    // These checks run only when Java assertions are enabled; otherwise null arguments pass
    // through.
    assert baseMembersInjector != null;
    this.baseMembersInjector = baseMembersInjector;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public void injectMembers(HistoryActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseMembersInjector.injectMembers(instance);
    // A bus is taken from the provider on each injection, after the base class fields are set.
    instance.eventBus = eventBusProvider.get();
  }

  public static MembersInjector<HistoryActivity> create(MembersInjector<BaseActivity2> baseMembersInjector,
      Provider<com.squareup.otto.Bus> eventBusProvider) {
    return new HistoryActivity_MembersInjector(baseMembersInjector, eventBusProvider);
  }
}
