package io.bravovia.permissions

import android.content.Context
import android.content.pm.PackageManager
import io.bravovia.extensions.PackageInfoReader

object PermissionsReader {

    /**
     * The permissions the app's manifest asks for, granted or not.
     */
    fun read(context: Context): List<String> =
        PackageInfoReader.read(context, PackageManager.GET_PERMISSIONS)?.requestedPermissions?.toList() ?: emptyList()
}
