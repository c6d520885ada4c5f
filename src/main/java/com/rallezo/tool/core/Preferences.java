/*
 * Wraps one private, named preference store so callers read and write single typed values by key
 * without handling editors themselves.
 */
package com.rallezo.tool.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named SharedPreferences file with typed getters (missing keys give the default) and put methods
 * that apply at once.
 */
public class Preferences {

    private final SharedPreferences preferences;

    public Preferences(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app; the platform hands every caller that uses the
        // same name the same store, so separate instances see each other's writes.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as an empty string, not null.
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public int getInt(String key) {
        // A missing key reads as 0.
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void putString(String key, String value) {
        // Each put opens its own editor; apply() updates memory at once and writes to disk in the
        // background, so a get that follows sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
