/*
 * Compile-time values used across the app: package and version identity, build switches for debug
 * features and test ads, the feedback contact, and the text that replaces the filtered engine's
 * search URL. Every field is a static final constant, so the Java compiler copies these primitive
 * and String values into each class that reads them, and changing one means rebuilding those
 * classes too. The five placeholder names all point at URL_HOLDER, so they cannot drift apart.
 */
package com.evdetra.browser;

/**
 * Build-wide constants. The version values match android:versionCode and android:versionName in
 * AndroidManifest.xml: each digit of the code is one part of the name (100 is "1.0.0").
 */
public class AppConstants {
    public static final String PACKAGE_NAME = "com.evdetra.browser";

    public static final int VERSION_CODE = 100;
    public static final int versionCode = VERSION_CODE;
    public static final String VERSION_NAME = "1.0.0";

    /**
     * Version of the backend API, part of the data URL (core/v1/) and of the sponsor cache key.
     */
    public static final int apiVersion = 1;

    /**
     * The package the backend names as the current app. A different package_name from the server
     * means the app has moved, and RatePrompt asks the user to update.
     */
    public static final String CHANNEL = PACKAGE_NAME;

    /**
     * With this true, every FindActionListener adds the HtmlViewer JavaScript bridge to its
     * WebView.
     */
    public static final boolean DEBUG = false;

    public static final boolean TEST_ADS = false;
    public static final String TEST_DEVICE_ID = "";

    public static final String FEEDBACK_EMAIL = "feedback@evdetra.example";

    /**
     * Any web address: opening it lets the system ask which browser should be the default.
     */
    public static final String DEFAULT_BROWSER_URL = "http://www.google.com";

    /**
     * Shown in place of the filtered (type 0) engine's search URL in the address bar, history,
     * bookmarks and shared links. URL_HOLDER is the same text, so a shown address that is
     * submitted again turns back into the engine's URL.
     */
    public static final String URL_HOLDER = "search:";
    public static final String SEARCH_PREFIX_REPLACEMENT = URL_HOLDER;
    public static final String SEARCH_PREFIX = URL_HOLDER;
    public static final String SHARE_REPLACEMENT = URL_HOLDER;
    public static final String desktopPrefix = URL_HOLDER;
}
