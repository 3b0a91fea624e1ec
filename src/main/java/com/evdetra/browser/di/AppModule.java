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
    private final com.e.b.b_2 bus;

    /**
     * @param application the application to inject dependencies into
     */
    public AppModule(BrowserApp application) {
        this.app = application;
        bus = new com.e.b.b_2();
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
    public com.e.b.b_2 getBus() {
        return bus;
    }
}
