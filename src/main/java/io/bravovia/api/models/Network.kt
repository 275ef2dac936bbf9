/*
 * Moshi-mapped network entry pairing a string id with an Android Bundle of extras, both starting
 * empty.
 */
package io.bravovia.api.models

import android.os.Bundle
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class Network {
    @Json(name = "id")
    var id = ""

    @Json(name = "extras")
    var extras = Bundle()
}
