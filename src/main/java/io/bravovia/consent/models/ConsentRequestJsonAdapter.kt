/*
 * Reads and writes ConsentRequest as a JSON object with four keys, all required and none nullable.
 * A single string adapter serves both assetKey and uid. Reading fills local variables in any key
 * order and skips unknown keys. It builds the data class only after the object closes, so each
 * error names the field that was null or absent.
 */
package io.bravovia.consent.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class ConsentRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ConsentRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("assetKey", "granted", "date", "uid")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "assetKey")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "granted")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "date")

    override fun toJson(writer: JsonWriter, value_: ConsentRequest?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("assetKey")
        stringAdapter.toJson(writer, value_.assetKey)
        writer.name("granted")
        booleanAdapter.toJson(writer, value_.granted)
        writer.name("date")
        dateAdapter.toJson(writer, value_.date)
        writer.name("uid")
        stringAdapter.toJson(writer, value_.uid)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ConsentRequest {
        var assetKey: String? = null
        var granted: Boolean? = null
        var date: Date? = null
        var uid: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // A key that appears twice is read twice and the later value wins, while an explicit
            // JSON null for any field throws unexpectedNull at once.
            when (reader.selectName(options)) {
                0 -> assetKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetKey", "assetKey", reader)
                1 -> granted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("granted", "granted", reader)
                2 -> date = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
                3 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in declaration order, so an object holding only uid fails on
        // assetKey first; missingProperty signals an absent key, unlike unexpectedNull for a key
        // present with null.
        return ConsentRequest(
            assetKey = assetKey ?: throw Util.missingProperty("assetKey", "assetKey", reader),
            granted = granted ?: throw Util.missingProperty("granted", "granted", reader),
            date = date ?: throw Util.missingProperty("date", "date", reader),
            uid = uid ?: throw Util.missingProperty("uid", "uid", reader))
    }

    override fun toString(): String {
        // 36 is the exact length of GeneratedJsonAdapter(ConsentRequest): 21 + 14 + 1 characters.
        return StringBuilder(36)
            .append("GeneratedJsonAdapter(")
            .append("ConsentRequest")
            .append(')')
            .toString()
    }
}
