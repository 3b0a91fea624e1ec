package com.evdetra.browser.dialogs;

/**
 * LinkMenuDialog  工厂
 */
public final class LinkMenuDialogFactory implements dagger.internal.Factory {

    /** 成员注入器 */
    private final dagger.MembersInjector<LinkMenuDialog> membersInjector;

    /**
     * 	LinkMenuDialogFactory
     * @param membersInjector
     */
    public LinkMenuDialogFactory(dagger.MembersInjector<LinkMenuDialog> membersInjector) {
        // Checked only when assertions are enabled.
        assert membersInjector != null;

        this.membersInjector = membersInjector;
    }

    @Override
    public Object get() {
        return createLinkMenuDialog();
    }

    public LinkMenuDialog createLinkMenuDialog() {
        // The constructor already injects through the app component; the same instance is then
        // passed to membersInjector.injectMembers before it is returned.
        LinkMenuDialog dialog = new LinkMenuDialog();

        membersInjector.injectMembers(dialog);

        return dialog;
    }

    public static dagger.internal.Factory<LinkMenuDialog> provide(dagger.MembersInjector<LinkMenuDialog> membersInjector) {
        return new LinkMenuDialogFactory(membersInjector);
    }

}
