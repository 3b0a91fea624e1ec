/*
 * Gets its AppSettings by field injection: the constructor asks the app component to fill the
 * package-private settings field.
 */
package com.evdetra.browser.app.settings;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.inject.AppSettings;

/**
 * Holds the app settings, filled in by the app component when it is made.
 */
public class SettingsConsumer {

    /**
     * Package-private so SettingsConsumerMembersInjector in this package can assign it.
     */
    AppSettings settings;

    public SettingsConsumer() {
        // Runs in the constructor, so settings is already set when the constructor returns.
        BrowserApp.getAppComponent().inject(this);
    }
}
