package io.bravovia.identifier

/**
 * The id the SDK reports this device under, and whether the user limits ad tracking.
 */
data class Identifier(val id: String, val limitAdTracking: Boolean)
