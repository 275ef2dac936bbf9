package io.bravovia.api.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Envelope of every server reply: result is set when success is true, error tells why otherwise.
 */
@JsonClass(generateAdapter = true)
class Response<T> {
    @Json(name = "error")
    var error: Any? = null

    @Json(name = "result")
    var result: T? = null

    @Json(name = "success")
    var success: Boolean = false
}
