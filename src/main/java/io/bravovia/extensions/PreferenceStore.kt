package io.bravovia.extensions

import android.content.SharedPreferences

object PreferenceStore {

    /**
     * The stored value of key; when there is none, create's value, stored for the next call.
     */
    fun getOrCreate(preferences: SharedPreferences, key: String, create: () -> String): String =
        preferences.getString(key, null) ?: create().also { preferences.edit().putString(key, it).apply() }
}
