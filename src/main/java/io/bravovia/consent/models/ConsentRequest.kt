/*
 * Holds one consent decision for an asset key, together with the id fetched from
 * IdentifierManager, and is serialized by a generated Moshi adapter.
 */
package io.bravovia.consent.models

import android.content.Context
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.bravovia.identifier.IdentifierManager
import java.util.Date

@JsonClass(generateAdapter = true)
data class ConsentRequest(
    @Json(name = "assetKey") val assetKey: String,
    @Json(name = "granted") val granted: Boolean,
    @Json(name = "date") val date: Date,
    @Json(name = "uid") val uid: String
) {
    companion object {
        /**
         * Suspends until the identifier lookup finishes; a null result or a null id makes
         * requireNotNull throw IllegalArgumentException.
         */
        suspend fun create(context: Context, assetKey: String, consentData: ConsentData) = ConsentRequest(
            assetKey,
            consentData.granted,
            consentData.date,
            requireNotNull(IdentifierManager.fetchAsync(context).await()?.id))
    }
}
