package com.raltatia.datacollection.permissions;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.raltatia.datacollection.RaltaTiaNdcSdk;

/**
 * Tells which of the permissions the SDK can use the host app holds.
 */
public class PermissionsManager {

    public static class SingletonHolder {
        public static final PermissionsManager instance = new PermissionsManager();
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(RaltaTiaNdcSdk.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
