/*
 * Sets up the process-wide services when the process starts and hands them out through static
 * getters. onCreate runs in a fixed order: the Sugar ORM context, then DownloadData.init, then the
 * universal image loader, then the Dagger component, whose inject call fills bus and settings
 * before bus registers the theme state. The preferences helper, AppState and ImageLoader wrapper
 * are built lazily on first request under the class lock, and several getters are aliases of one
 * another. Getters that read instance or appComponent work only after onCreate has run.
 */
package com.evdetra.browser;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;

import com.evdetra.browser.core.theme.ThemeConfig;
import com.evdetra.browser.di.AppComponent;
import com.evdetra.browser.di.AppModule;
import com.evdetra.browser.di.DaggerAppComponent;
import com.evdetra.browser.inject.AppSettings;
import com.evdetra.browser.promo.AppState;
import com.evdetra.browser.sugar_model.DownloadData;
import com.evdetra.browser.util.ImageLoader;
import com.evdetra.browser.util.PreferenceHelper;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orm.SugarContext;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The Application: builds the dependency graph, the database and the image loader before any
 * screen, and hands out the process-wide services.
 */
public class BrowserApp extends Application {

    private static BrowserApp instance;
    private static AppComponent appComponent;

    private static PreferenceHelper preferences;
    private static AppState appState;
    private static ImageLoader imageLoader;

    /** Background work of the screens, such as history writes. */
    private static final Executor executor = Executors.newFixedThreadPool(3);
    /** File reads and writes, one after another. */
    private static final Executor ioExecutor = Executors.newSingleThreadExecutor();

    /**
     * Package-private so BrowserAppMembersInjector can assign them.
     */
    com.squareup.otto.Bus bus;
    AppSettings settings;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Caches of an earlier Application object (a host may make several in one process) are dropped.
        preferences = null;
        appState = null;

        SugarContext.init(this);
        // downloads cut off by the last exit wait paused
        DownloadData.init();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .init(ImageLoaderConfiguration.createDefault(this));

        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        // Must come before bus.register below, because bus stays null until inject has filled it.
        appComponent.inject(this);

        // The theme state follows every ThemeChangedEvent posted on the app bus.
        bus.register(ThemeConfig.CurrentTheme);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, never on production devices, so
        // the database context is normally left open until the process dies.
        SugarContext.terminate();
        super.onTerminate();
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    public static AppComponent getComponent() {
        return appComponent;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    public static Context getAppContext(Context context) {
        return context.getApplicationContext();
    }

    /**
     * The server data, read once from the preferences cache and shared from then on.
     */
    public static synchronized AppState getAppState() {
        // After the first call the same object is returned until onCreate clears the field;
        // AppState.load is not called again, so later changes to the cache are not reread.
        if (appState == null) {
            appState = AppState.load();
        }
        return appState;
    }

    public static AppState getConfig() {
        return getAppState();
    }

    public static synchronized PreferenceHelper getPreferences() {
        // Built from the application context, so the helper holds no activity.
        if (preferences == null) {
            preferences = new PreferenceHelper(getAppContext());
        }
        return preferences;
    }

    public static PreferenceHelper getPrefs() {
        return getPreferences();
    }

    public static synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    public static ImageLoader getIconLoader() {
        return getImageLoader();
    }

    public static ImageLoader getLogoLoader() {
        return getImageLoader();
    }

    public static Executor getExecutor() {
        return executor;
    }

    public static Executor getIoExecutor() {
        return ioExecutor;
    }

    public static Executor getTaskExecutor() {
        // Unlike the two executors above, this is the shared AsyncTask pool, so work sent here
        // competes with every AsyncTask in the process.
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is empty and only the text is placed on the clip, replacing whatever the
        // primary clip held before.
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }
}
