/*
 * Wraps the default SharedPreferences with typed getters and setters, plus storing objects as Gson
 * JSON strings. Setters check for null keys and values and write with apply(). Getters return
 * fixed defaults for missing keys: 0, "" or false, while getLong takes the default from its
 * caller.
 */
package com.evdetra.browser.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonSyntaxException;

public class PreferenceHelper {
    private SharedPreferences prefs;
    /**
     * Returned by getString for missing keys, and therefore what getObject parses when a key is
     * absent.
     */
    private String defaultValue ="";

    public PreferenceHelper(Context context) {
        // If this throws, prefs stays null and every accessor except getInt will throw on first
        // use.
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for a missing key and also when the read throws, e.g. when the key holds a value
     * of another type.
     */
    public int getInt(String pref) {
        int code = 0;
        try {
            code = prefs.getInt(pref, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public long getLong(String pref, long def) {
        return prefs.getLong(pref, def);
    }

    public String getString(String pref) {
        String value = defaultValue;
        value = prefs.getString(pref, defaultValue);
        return value;
    }

    public boolean getBoolean(String pref){
        return prefs.getBoolean(pref, false);
    }

    public boolean contains(String pref) {
        return prefs.contains(pref);
    }

    /**
     * Throws NullPointerException when deserializing yields null or throws JsonSyntaxException.
     */
    public Object getObject(String key, Class<?> cls) {
        // A missing key yields "", which Gson parses to null, so getObject also throws for keys
        // never stored.
        String serialized = getString(key);
        Object value = null;
        try {
            value = new com.google.gson.Gson().fromJson(serialized, cls);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public void putString(String pref, String string) {
        checkKeyNotNull(pref);
        checkValueNotNull(string);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after a put sees the new value.
        prefs.edit().putString(pref, string).apply();
    }

    public void putInt(String pref, int value) {
        checkKeyNotNull(pref);

        prefs.edit().putInt(pref, value).apply();
    }

    public void putLong(String pref, long value) {
        checkKeyNotNull(pref);

        prefs.edit().putLong(pref, value).apply();
    }

    public void putBoolean(String pref, boolean value){
        checkKeyNotNull(pref);

        prefs.edit().putBoolean(pref, value).apply();
    }

    /**
     * A null object serializes to the string "null", which is stored and later makes getObject
     * throw because it parses back to null.
     */
    public void putObject(String key, Object object) {
        checkKeyNotNull(key);

        // The serialized result also passes the null-value check in putString.
        putString(key, new com.google.gson.Gson().toJson(object));
    }

    public void checkKeyNotNull(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }

    public void checkValueNotNull(String object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }
}
