package io.bravovia.models

import android.os.Build
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceInfo(
        @Json(name = "manufacturer") val manufacturer: String,
        @Json(name = "model") val model: String,
        @Json(name = "osVersion") val osVersion: Int
) {
    companion object {

        fun create() = DeviceInfo(
                manufacturer = Build.MANUFACTURER,
                model = Build.MODEL,
                osVersion = Build.VERSION.SDK_INT
        )
    }
}
