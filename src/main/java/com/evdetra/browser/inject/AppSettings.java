/*
 * Stores the browser's user settings in a private SharedPreferences file, one key per setting,
 * with each getter supplying its own fallback when the key is absent. The search engine and
 * translate language are not taken as stored but resolved against the app's engine list and a
 * string resource. Setters write with apply, which reaches disk in the background, so sync is the
 * call that forces a blocking write.
 */
package com.evdetra.browser.inject;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.model.SearchEngine;

/**
 * The user's settings, kept in their own SharedPreferences file. A missing key reads as its
 * default, so restoreDefaults only has to clear the file.
 */
public class AppSettings {
    private static final String PREFS_NAME = "settings";

    /**
     * These strings are the stored identifiers; renaming one makes existing installs read the
     * default instead of the saved value.
     */
    private static final String KEY_COOKIES = "cookies";
    private static final String KEY_NIGHT_MODE = "night_mode";
    private static final String KEY_SEARCH_ENGINE = "search_engine";
    private static final String KEY_RESTORE_TABS = "restore_tabs";
    private static final String KEY_AD_BLOCK = "ad_block";
    private static final String KEY_TEXT_SIZE = "text_size";
    private static final String KEY_FLASH_MODE = "flash_mode";
    private static final String KEY_BLOCK_IMAGES = "block_images";
    private static final String KEY_PRELOAD = "preload";
    private static final String KEY_WIFI_ONLY_DOWNLOAD = "wifi_only_download";
    private static final String KEY_DOWNLOAD_PATH = "download_path";
    private static final String KEY_APPLY_PREFERENCES = "apply_preferences";
    private static final String KEY_PREFERENCE_MODE = "preference_mode";
    private static final String KEY_TRANSLATE_LANGUAGE = "translate_language";

    /** Index of "100%" in the text size list of SettingAdvancedActivity. */
    private static final int DEFAULT_TEXT_SIZE = 2;
    /** Index of "Off" in the flash list of SettingAdvancedActivity. */
    private static final int DEFAULT_FLASH_MODE = 0;

    /**
     * Opened once in the constructor; every getter reads it live, so a value written with apply is
     * seen by the next read in the same process.
     */
    private final SharedPreferences prefs;
    /**
     * Used only for the default list in getTranslateLanguage.
     */
    private final Resources resources;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        resources = context.getResources();
    }

    public boolean isCookiesEnabled() {
        return prefs.getBoolean(KEY_COOKIES, true);
    }

    public boolean isNightMode() {
        return prefs.getBoolean(KEY_NIGHT_MODE, false);
    }

    public void setNightMode(boolean nightMode) {
        prefs.edit().putBoolean(KEY_NIGHT_MODE, nightMode).apply();
    }

    /**
     * The name of the chosen search engine. With none chosen, or one the engine list no longer
     * holds, it is the engine marked default, else the first one.
     */
    public String getSearchEngine() {
        String name = prefs.getString(KEY_SEARCH_ENGINE, null);
        SearchEngine fallback = null;
        // Single pass: it returns at the first engine whose name equals the stored one, and picks
        // the fallback on the way.
        for (SearchEngine engine : BrowserApp.getAppState().getSearchEngines()) {
            if (TextUtils.equals(engine.getName(), name)) {
                return name;
            }
            // The first engine is taken, then replaced only by the first engine marked default;
            // later default engines don't replace it. Example: engines A, B(default), C(default)
            // with a stored "X" give B, and with no default engine they give A.
            if (fallback == null || (engine.isDefault() && !fallback.isDefault())) {
                fallback = engine;
            }
        }
        // With an empty engine list the stored name, possibly null, is returned unchecked.
        return fallback == null ? name : fallback.getName();
    }

    public void setSearchEngine(String name) {
        prefs.edit().putString(KEY_SEARCH_ENGINE, name).apply();
    }

    public String getSearchEngineId() {
        // The id is the engine name here, so both pairs of calls read and write the same key.
        return getSearchEngine();
    }

    public void setSearchEngineId(String name) {
        setSearchEngine(name);
    }

    public boolean shouldRestoreTabs() {
        return prefs.getBoolean(KEY_RESTORE_TABS, true);
    }

    /**
     * Setters write in the background; this writes anything still pending now.
     */
    public void sync() {
        // commit returns only once the write has finished, so this blocks the calling thread.
        prefs.edit().commit();
    }

    public boolean isAdBlockEnabled() {
        return prefs.getBoolean(KEY_AD_BLOCK, true);
    }

    public void setAdBlockEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_AD_BLOCK, enabled).apply();
    }

    /**
     * The host blocker follows the "Ad block" switch.
     */
    public boolean isBlockingEnabled() {
        return isAdBlockEnabled();
    }

    public int getTextSizeIndex() {
        // The stored value is a list position, not a percentage, and nothing checks its range, so
        // callers must bound it themselves.
        return prefs.getInt(KEY_TEXT_SIZE, DEFAULT_TEXT_SIZE);
    }

    public void setTextSizeIndex(int index) {
        prefs.edit().putInt(KEY_TEXT_SIZE, index).apply();
    }

    public int getFlashMode() {
        // A list position too, returned as stored.
        return prefs.getInt(KEY_FLASH_MODE, DEFAULT_FLASH_MODE);
    }

    public void setFlashMode(int mode) {
        prefs.edit().putInt(KEY_FLASH_MODE, mode).apply();
    }

    public boolean isImageBlocked() {
        return prefs.getBoolean(KEY_BLOCK_IMAGES, false);
    }

    public void setImageBlocked(boolean blocked) {
        prefs.edit().putBoolean(KEY_BLOCK_IMAGES, blocked).apply();
    }

    public boolean isPreloadEnabled() {
        return prefs.getBoolean(KEY_PRELOAD, false);
    }

    public void setPreloadEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_PRELOAD, enabled).apply();
    }

    public boolean isWifiOnlyDownload() {
        return prefs.getBoolean(KEY_WIFI_ONLY_DOWNLOAD, false);
    }

    public void setWifiOnlyDownload(boolean wifiOnly) {
        prefs.edit().putBoolean(KEY_WIFI_ONLY_DOWNLOAD, wifiOnly).apply();
    }

    public void setDownloadPath(String path) {
        prefs.edit().putString(KEY_DOWNLOAD_PATH, path).apply();
    }

    /**
     * The chosen download folder, by default the shared Download folder.
     */
    public String getDownloadDirectory() {
        String path = prefs.getString(KEY_DOWNLOAD_PATH, null);
        // A stored empty string also counts as unset, so setDownloadPath("") brings back the
        // default folder.
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        return path;
    }

    public boolean shouldApplyPreferences() {
        return prefs.getBoolean(KEY_APPLY_PREFERENCES, false);
    }

    public int getPreferenceMode() {
        // 0 when unset; what each mode means is left to the callers.
        return prefs.getInt(KEY_PREFERENCE_MODE, 0);
    }

    /**
     * The name of the language pages are translated into, by default the first of language_list.
     */
    public String getTranslateLanguage() {
        String language = prefs.getString(KEY_TRANSLATE_LANGUAGE, null);
        // Only null counts as unset here, unlike the download path, so a stored empty string is
        // returned as is. language_list must hold at least one entry, or the default lookup
        // throws.
        return language != null ? language : resources.getStringArray(R.array.language_list)[0];
    }

    public void setTranslateLanguage(String language) {
        prefs.edit().putString(KEY_TRANSLATE_LANGUAGE, language).apply();
    }

    /**
     * Drops every stored value, so each setting reads its default again.
     */
    public void restoreDefaults() {
        // apply clears the in-memory values at once, so the next getter already returns its
        // default even before the disk write finishes.
        prefs.edit().clear().apply();
    }
}
