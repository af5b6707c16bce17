/*
 * Stores the app's values in one private SharedPreferences file, with typed getters and putters
 * over it.
 */
package com.sellevia.agedcareathome.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences (keys in AppConstants). Missing strings read as "", missing ints as 0.
 */
public class DataManager {

    private static final String NAME = "agedcareathome";
    private SharedPreferences preferences;

    public DataManager(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String get(String key) {
        return getString(key);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory copy at once, so the next get sees the value, and writes to
        // disk in the background without reporting failure.
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
