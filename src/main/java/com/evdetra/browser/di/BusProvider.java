/*
 * Supplies the AppModule's Otto event bus. get() delegates to provideBus(), which returns the
 * module's one Bus and throws NullPointerException if the module gives null. create() is the entry
 * point DaggerAppComponent uses.
 */
package com.evdetra.browser.di;

public final class BusProvider implements dagger.internal.Factory<com.squareup.otto.Bus> {
    private final AppModule module;

    public BusProvider(AppModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public com.squareup.otto.Bus get() {
        return provideBus();
    }

    public com.squareup.otto.Bus provideBus() {
        com.squareup.otto.Bus provided = module.getBus();
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static dagger.internal.Factory<com.squareup.otto.Bus> create(AppModule module) {
        return new BusProvider(module);
    }
}
