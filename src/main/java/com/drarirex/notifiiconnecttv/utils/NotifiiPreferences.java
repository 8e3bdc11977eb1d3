/*
 * Keeps the app's settings in one private SharedPreferences file, read and written by key. Each
 * save opens its own editor and applies it at once. Reads of keys that were never saved fall back
 * to false or null.
 */
package com.drarirex.notifiiconnecttv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, read and written under the keys of NotifiiTrack_Constants.PREFKeys.
 */
public class NotifiiPreferences {
    private static final String PREFS_NAME = "notifii_preferences";
    private final SharedPreferences preferences;

    public NotifiiPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasKey(String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Returns null, not an empty string, when the key was never saved.
     */
    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
