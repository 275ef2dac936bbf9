package io.bravovia.extensions

import android.content.pm.PackageInfo
import android.os.Build

object VersionCodeReader {

    @Suppress("DEPRECATION")
    fun read(packageInfo: PackageInfo): Long =
        if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
}
