/*
 * A thin wrapper over one private SharedPreferences file that stores strings only. Each
 * getInstances call builds a new wrapper. put uses apply, so the value is visible to reads at once
 * and is written to disk asynchronously.
 */
package com.belterix.lzxnote.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {
    private final SharedPreferences preferences;

    private SharedPreferenceUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPreferenceUtils getInstances(String fileName, Context context) {
        return new SharedPreferenceUtils(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    /**
     * "" for a missing key.
     */
    public String getString(String key) {
        // Returning "" means a missing key and a stored empty string look the same to the caller.
        return preferences.getString(key, "");
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
