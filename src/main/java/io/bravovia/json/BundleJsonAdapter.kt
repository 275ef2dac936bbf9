/*
 * Converts between a flat JSON object and an Android Bundle, carrying across only primitive and
 * string values.
 */
package io.bravovia.json

import android.os.Bundle
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class BundleJsonAdapter : JsonAdapter<Bundle>() {

    override fun fromJson(reader: JsonReader): Bundle {
        val bundle = Bundle()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // A value matching none of the listed types, such as null, an array or a nested
            // object, is read and then left out of the bundle.
            when (val value = reader.readJsonValue()) {
                is Boolean -> bundle.putBoolean(name, value)
                is Double -> bundle.putDouble(name, value)
                is Float -> bundle.putFloat(name, value)
                is Int -> bundle.putInt(name, value)
                is Long -> bundle.putLong(name, value)
                is String -> bundle.putString(name, value)
            }
        }
        reader.endObject()
        return bundle
    }

    override fun toJson(writer: JsonWriter, value: Bundle?) {
        writer.beginObject()
        value?.keySet()?.forEach {
            writer.name(it)
            // Long is tested before Number so it keeps 64 bits, while Int, Short and Byte fall
            // through to Number and are written with toInt. Float widens to Double, anything else
            // such as a nested Bundle becomes JSON null, and a null bundle writes {}.
            when (val data = value.get(it)) {
                is Boolean -> writer.value(data)
                is Char -> writer.value(data.toString())
                is Double -> writer.value(data)
                is Float -> writer.value(data.toDouble())
                is Long -> writer.value(data)
                is Number -> writer.value(data.toInt())
                is String -> writer.value(data)
                else -> writer.nullValue()
            }
        }
        writer.endObject()
    }
}
