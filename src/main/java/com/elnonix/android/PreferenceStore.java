/*
 * Wraps one private SharedPreferences file behind a lazily created, process-wide singleton with
 * typed getters and setters. Each put opens its own editor and commits it, so a run of puts writes
 * to storage once per call.
 */
package com.elnonix.android;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private static PreferenceStore instance;
    private SharedPreferences prefs;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("Telescope-SharedPreferences", Context.MODE_PRIVATE);
    }

    String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    void putString(String key, String value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(key, value);
        // commit writes synchronously; its boolean result is not checked.
        prefsEditor.commit();
    }

    int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    void putInt(String key, int value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    /**
     * Keeps the application context rather than the caller's, so an Activity passed here is not
     * retained; after the first call the context argument is ignored.
     */
    static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    void putLong(String key, long value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    void putBoolean(String key, boolean value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }
}
