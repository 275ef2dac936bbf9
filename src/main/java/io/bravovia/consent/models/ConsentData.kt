package io.bravovia.consent.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * The user's answer and when it was given.
 */
@JsonClass(generateAdapter = true)
data class ConsentData(
    @Json(name = "granted") val granted: Boolean,
    @Json(name = "date") val date: Date = Date()
)
