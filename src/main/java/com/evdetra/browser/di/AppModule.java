package com.evdetra.browser.di;

import android.app.Application;
import android.content.Context;

import com.evdetra.browser.BrowserApp;

/**
 * description : app主模块
 */
public class AppModule {
    private final BrowserApp app;
    /**
     * Created once per module, so every getBus call and every BusProvider built on this module
     * return the same instance.
     */
    private final com.squareup.otto.Bus bus;

    /**
     * @param application the application to inject dependencies into
     */
    public AppModule(BrowserApp application) {
        this.app = application;
        bus = new com.squareup.otto.Bus();
    }

    public Application getApplication() {
        return app;
    }

    public Context getContext() {
        return app.getApplicationContext();
    }

    /**
     * Returns the event bus created with this module.
     */
    public com.squareup.otto.Bus getBus() {
        return bus;
    }
}
