package com.evdetra.browser.di;

public final class BusProvider implements b.a.a_2<com.e.b.b_2> {
    private final AppModule module;

    public BusProvider(AppModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public com.e.b.b_2 b() {
        return provideBus();
    }

    public com.e.b.b_2 provideBus() {
        // Always the single instance the module created. A null here fails at once instead of
        // reaching an injected field.
        com.e.b.b_2 provided = module.getBus();
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static b.a.a_2<com.e.b.b_2> create(AppModule module) {
        return new BusProvider(module);
    }
}
