/*
 * A Dagger Factory that builds a new AppSettings from the Context supplied by the provider each
 * time get() is called. The static create() method wraps the constructor.
 */
package com.evdetra.browser.inject;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() call returns a fresh instance, so any scoping must be applied by whoever wraps this
 * factory.
 */
public final class ScrollWebViewFactory implements Factory<AppSettings> {
  private final Provider<Context> contextProvider;

  public ScrollWebViewFactory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettings get() {
    return new AppSettings(contextProvider.get());
  }

  public static Factory<AppSettings> create(Provider<Context> contextProvider) {
    return new ScrollWebViewFactory(contextProvider);
  }
}
