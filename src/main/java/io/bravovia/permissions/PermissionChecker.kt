package io.bravovia.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

class PermissionChecker(private val context: Context) {

    fun hasCoarseLocation() = isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun hasGpsLocation() = isGranted(Manifest.permission.ACCESS_FINE_LOCATION)

    private fun isGranted(permission: String) =
        context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
