package com.elnonix.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The device and app description sent as the User-Agent.
 */
class DeviceInfo2 {
    private String packageName;
    private String appVersion = "";

    DeviceInfo2(Context context) {
        packageName = context.getPackageName();
        try {
            appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // no version known
        }
    }

    /**
     * For example "Telescope/2.0 (Android 15; Google Pixel) com.example.app/1.0".
     */
    @Override
    public String toString() {
        return "Telescope/2.0 (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ") "
                + packageName + "/" + appVersion;
    }
}
