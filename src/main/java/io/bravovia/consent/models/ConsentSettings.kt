package io.bravovia.consent.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Texts of the consent dialog; a required consent can't be dismissed without an answer.
 */
@JsonClass(generateAdapter = true)
data class ConsentSettings(
    @Json(name = "allowText") val allowText: String = "Acepto",
    @Json(name = "denyText") val denyText: String = "No, gracias",
    @Json(name = "message") val message: String = "¿Nos ayudas a mejorar compartiendo datos anónimos de uso y de ubicación?",
    @Json(name = "required") val required: Boolean = false
)
