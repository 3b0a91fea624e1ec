package com.evdetra.browser.service;

import android.app.Service;

import com.evdetra.browser.inject.AppSettings;

public final class DownloadServiceInjector implements b.a_2<DownloadService>
{


  private final b.a_2<Service> parentInjector;


  private final c.a.a_2<AppSettings> downloadManagerProvider;


  public DownloadServiceInjector(
      b.a_2<Service> parentInjector,
      c.a.a_2<AppSettings> downloadManagerProvider)
  {
    // Java asserts run only when assertions are enabled; otherwise null arguments are stored here
    // without any check.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert downloadManagerProvider != null;
    this.downloadManagerProvider = downloadManagerProvider;
  }

  @Override
  public void a(DownloadService instance)
  {
    if (instance == null)
    {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent injection comes first, then appSettings is taken from the provider on every call.
    parentInjector.a(instance);
    instance.appSettings = downloadManagerProvider.b();
  }

  public static b.a_2<DownloadService> create(
      b.a_2<Service> parentInjector,
      c.a.a_2<AppSettings> downloadManagerProvider)
  {
    return new DownloadServiceInjector(
        parentInjector,
        downloadManagerProvider);
  }
}
