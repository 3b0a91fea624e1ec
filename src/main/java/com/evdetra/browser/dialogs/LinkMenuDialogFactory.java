package com.evdetra.browser.dialogs;

/**
 * LinkMenuDialog  工厂
 */
public final class LinkMenuDialogFactory implements dagger.internal.Factory {

    /** 成员注入器 */
    private final dagger.MembersInjector<LinkMenuDialog> provider;

    /**
     * 	LinkMenuDialogFactory
     * @param provider
     */
    public LinkMenuDialogFactory(dagger.MembersInjector<LinkMenuDialog> provider) {
        // Checked only when assertions are enabled.
        assert provider != null;

        this.provider = provider;
    }

    @Override
    public Object get() {
        return createLinkMenuDialog();
    }

    public LinkMenuDialog createLinkMenuDialog() {
        // The constructor already injects through the app component; the same instance is then
        // passed to provider.injectMembers before it is returned.
        LinkMenuDialog dialog = new LinkMenuDialog();

        provider.injectMembers(dialog);

        return dialog;
    }

    public static dagger.internal.Factory<LinkMenuDialog> provide(dagger.MembersInjector<LinkMenuDialog> provider) {
        return new LinkMenuDialogFactory(provider);
    }

}
