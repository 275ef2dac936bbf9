/*
 * Holds three capability flags sent as JSON, built from the running app by one AndroidX check and
 * two permission checks.
 */
package io.bravovia.models

import android.content.Context
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.bravovia.permissions.PermissionChecker
import io.bravovia.utils.AndroidXChecker

@JsonClass(generateAdapter = true)
data class ClientFeatures(
        @Json(name = "androidx") val androidx: Boolean,
        @Json(name = "coarseLocation") val coarseLocation: Boolean,
        @Json(name = "gpsLocation") val gpsLocation: Boolean
) {
    companion object {

        /**
         * The flags are read once, here, so the object is a snapshot and does not follow
         * permission changes made later.
         */
        fun fromContext(context: Context): ClientFeatures {
            val permissionChecker = PermissionChecker(context)
            return ClientFeatures(
                    androidx = AndroidXChecker.isAvailable(),
                    coarseLocation = permissionChecker.hasCoarseLocation(),
                    gpsLocation = permissionChecker.hasGpsLocation()
            )
        }
    }
}
