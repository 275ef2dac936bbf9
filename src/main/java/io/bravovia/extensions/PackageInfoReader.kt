package io.bravovia.extensions

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object PackageInfoReader {

    /**
     * This app's package info with the given flags, or null when the package manager has none.
     */
    fun read(context: Context, flags: Int): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, flags)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
