/*
 * Moshi-mapped configuration model holding an app key, a nested consent record whose three fields
 * stay null until set, and a list of networks that defaults to empty.
 */
package io.bravovia.api.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
internal class Config {
    @Json(name = "key")
    var key: String = ""

    @JsonClass(generateAdapter = true)
    class Consent {
        @Json(name = "granted")
        var granted: Boolean? = null

        @Json(name = "required")
        var required: Boolean? = null

        @Json(name = "lastChange")
        var lastChange: Date? = null
    }

    @Json(name = "consent")
    var consent: Consent = Consent()

    @Json(name = "networks")
    var networks: List<Network> = emptyList()
}
