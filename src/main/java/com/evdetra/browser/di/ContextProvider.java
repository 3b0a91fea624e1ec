/*
 * Supplies the application Context. provideContext() asks AppModule on every call, which calls
 * getApplicationContext() again, and throws NullPointerException on null. No instance is cached
 * here.
 */
package com.evdetra.browser.di;

import android.content.Context;

public final class ContextProvider implements dagger.internal.Factory<Context> {
    private final AppModule module;

    public ContextProvider(AppModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public Context get() {
        return provideContext();
    }

    public Context provideContext() {
        Context provided = module.getContext();
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static dagger.internal.Factory<Context> create(AppModule module) {
        return new ContextProvider(module);
    }
}
