package com.raltatia.datacollection.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltatia.datacollection.RaltaTiaNdcSdk;

/**
 * The SDK's own private preferences.
 */
public class PreferenceManager {

    public static final class InstanceHolder {
        public static final PreferenceManager instance = new PreferenceManager();
    }

    public SharedPreferences getPreferences() {
        return RaltaTiaNdcSdk.context.getSharedPreferences("raltatia_datacollection", Context.MODE_PRIVATE);
    }
}
