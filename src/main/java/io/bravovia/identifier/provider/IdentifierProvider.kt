package io.bravovia.identifier.provider

import android.content.Context
import io.bravovia.identifier.Identifier

/**
 * One source of the device identifier; throws when the source has none.
 */
interface IdentifierProvider {
    fun identify(context: Context): Identifier
}
