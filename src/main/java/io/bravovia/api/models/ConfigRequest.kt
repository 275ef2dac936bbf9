/*
 * Request payload carrying client and device details, the app key, a device identifier and a fixed
 * version string, with create assembling all of them from an Android Context.
 */
package io.bravovia.api.models

import android.content.Context
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.bravovia.identifier.IdentifierManager
import io.bravovia.models.ClientInfo
import io.bravovia.models.DeviceInfo

@JsonClass(generateAdapter = true)
internal data class ConfigRequest(
  // Targeting information
  @Json(name = "client") val client: ClientInfo,
  @Json(name = "device") var device: DeviceInfo,

  @Json(name = "key") val key: String,

  @Json(name = "uid") var uid: String,

  @Json(name = "version") var version: String
) {
  companion object {
    /**
     * Builds a request for the given app key, fetching the device identifier first.
     */
    suspend fun create(context: Context, key: String): ConfigRequest {
      // Suspends until the identifier lookup finishes; a null result or null id makes
      // requireNotNull below throw IllegalArgumentException, so create never returns a request
      // without a uid.
      val uid = IdentifierManager.fetchAsync(context).await()?.id
      return ConfigRequest(
          key = key,
          client = ClientInfo.fromContext(context),
          device = DeviceInfo.create(),
          uid = requireNotNull(uid),
          version = "0.5.4"
      )
    }
  }
}
