/*
 * Reads the advertising id through Google Play services and returns it with its limit-ad-tracking
 * flag; a null info object throws Exception, and a null or empty id fails require.
 */
package io.bravovia.identifier.source

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.bravovia.identifier.Identifier
import io.bravovia.identifier.provider.IdentifierProvider

object PlayServicesProvider : IdentifierProvider {

    override fun identify(context: Context): Identifier {
        val advertisingIdInfo =
            AdvertisingIdClient.getAdvertisingIdInfo(context) ?: throw Exception()

        require(advertisingIdInfo.id != null && advertisingIdInfo.id.isNotEmpty())

        return Identifier(advertisingIdInfo.id, advertisingIdInfo.isLimitAdTrackingEnabled)
    }
}
