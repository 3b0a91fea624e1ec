package com.evdetra.browser.di;

import android.app.Application;

public final class ApplicationProvider implements dagger.internal.Factory<Application> {
    private final AppModule module;

    public ApplicationProvider(AppModule module) {
        // Checked only when assertions are enabled. Otherwise a null module fails later, with a
        // NullPointerException on the first get() call.
        assert module != null;
        this.module = module;
    }

    @Override
    public Application get() {
        return provideApplication();
    }

    public Application provideApplication() {
        Application provided = module.getApplication();
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static dagger.internal.Factory<Application> create(AppModule module) {
        return new ApplicationProvider(module);
    }
}
