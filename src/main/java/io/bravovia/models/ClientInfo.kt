/*
 * Describes the host app for JSON by its package name, feature flags, permissions and version
 * details, all gathered from a Context in one call.
 */
package io.bravovia.models

import android.content.Context
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.bravovia.extensions.PackageInfoReader
import io.bravovia.extensions.VersionCodeReader
import io.bravovia.permissions.PermissionsReader

@JsonClass(generateAdapter = true)
data class ClientInfo(
        @Json(name = "appId") val appId: String,
        @Json(name = "features") val features: ClientFeatures,
        @Json(name = "permissions") val permissions: List<String>,
        @Json(name = "version") val version: Long?,
        @Json(name = "versionName") val versionName: String?
) {
    companion object {

        fun fromContext(context: Context): ClientInfo {
            // packageInfo may be null, and then version and versionName become null instead of
            // failing.
            val packageInfo =
                    PackageInfoReader.read(context, 0)

            // appId comes from context.packageName, not from packageInfo, so it is set even when
            // the lookup gives null.
            return ClientInfo(
                    appId = context.packageName,
                    features = ClientFeatures.fromContext(context),
                    permissions = PermissionsReader.read(context),
                    version = packageInfo?.let(VersionCodeReader::read),
                    versionName = packageInfo?.versionName
            )
        }
    }
}
