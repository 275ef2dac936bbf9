/*
 * Reads and writes ConsentData as a JSON object with a required boolean granted and a date that
 * may be absent. Parsing first collects the fields, then builds the object through ConsentData's
 * default-argument constructor, passing a bit mask that tells it which parameters were supplied.
 * That constructor is looked up by reflection on first use and cached for later calls.
 */
package io.bravovia.consent.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class ConsentDataJsonAdapter(moshi: Moshi) : JsonAdapter<ConsentData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("granted", "date")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "granted")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "date")

    @Volatile
    private var constructorRef: Constructor<ConsentData>? = null

    override fun toJson(writer: JsonWriter, value_: ConsentData?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("granted")
        booleanAdapter.toJson(writer, value_.granted)
        writer.name("date")
        dateAdapter.toJson(writer, value_.date)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): ConsentData {
        // All bits set means every parameter takes its default; reading date clears bit 1, so -1
        // and 0xfffffffd gives -3.
        var mask0 = -1
        var granted: Boolean? = null
        var date: Date? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    granted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("granted", "granted", reader)
                }
                1 -> {
                    date = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
                    // date was read, so the constructor must not fall back to its default
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<ConsentData> = constructorRef ?:
        ConsentData::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Date::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { constructorRef = it }
        // granted has no fallback, so a missing key throws here; when date is missing it is passed
        // as null with its mask bit still set, leaving the constructor to supply the default.
        val localGranted = granted ?: throw Util.missingProperty("granted", "granted", reader)
        return localConstructor.newInstance(localGranted, date, mask0, null)
    }

    override fun toString(): String {
        // 33 is the exact length of GeneratedJsonAdapter(ConsentData): 21 + 11 + 1 characters.
        return StringBuilder(33)
            .append("GeneratedJsonAdapter(")
            .append("ConsentData")
            .append(')')
            .toString()
    }
}
