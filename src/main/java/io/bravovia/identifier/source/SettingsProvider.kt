/*
 * Reads the advertising id and limit-ad-tracking flag straight from Settings.Secure through the
 * content resolver, and fails rather than return partial data when either is absent.
 */
package io.bravovia.identifier.source

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings
import io.bravovia.identifier.Identifier
import io.bravovia.identifier.provider.IdentifierProvider

object SettingsProvider : IdentifierProvider {

    private fun readAdvertisingId(contentResolver: ContentResolver): String? =
        Settings.Secure.getString(contentResolver, "advertising_id")

    private fun readLimitAdTracking(contentResolver: ContentResolver): Int =
        Settings.Secure.getInt(contentResolver, "limit_ad_tracking", -1)

    override fun identify(context: Context): Identifier {
        val contentResolver = context.contentResolver
        val advertisingId = readAdvertisingId(contentResolver)
        val limitTrackingInt = readLimitAdTracking(contentResolver)

        // -1 is the default given to getInt, so it marks a missing setting; any other stored value
        // counts as limited unless it is 0, e.g. 1 gives true.
        require(advertisingId != null && advertisingId.isNotEmpty() && limitTrackingInt != -1)

        return Identifier(advertisingId, limitTrackingInt != 0)
    }
}
