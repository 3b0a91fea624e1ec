package com.evdetra.browser.dialogs;

/**
 * LinkMenuDialog  工厂
 */
public final class LinkMenuDialogFactory implements b.a.a_2 {

    /** 成员注入器 */
    private final b.a_2<LinkMenuDialog> provider;

    /**
     * 	LinkMenuDialogFactory
     * @param provider
     */
    public LinkMenuDialogFactory(b.a_2<LinkMenuDialog> provider) {
        // Checked only when assertions are enabled.
        assert provider != null;

        this.provider = provider;
    }

    @Override
    public Object b() {
        return createLinkMenuDialog();
    }

    public LinkMenuDialog createLinkMenuDialog() {
        // The constructor already injects through the app component; the same instance is then
        // passed to provider.a before it is returned.
        LinkMenuDialog dialog = new LinkMenuDialog();

        provider.a(dialog);

        return dialog;
    }

    public static b.a.a_2<LinkMenuDialog> provide(b.a_2<LinkMenuDialog> provider) {
        return new LinkMenuDialogFactory(provider);
    }

}
