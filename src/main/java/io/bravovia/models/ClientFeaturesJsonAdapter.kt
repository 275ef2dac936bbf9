/*
 * Reads and writes ClientFeatures as JSON, matching each name to an index in a fixed options table
 * and decoding every value with one shared Boolean adapter. Parsing gathers the fields into
 * nullable locals and builds the object only after the whole JSON object is consumed, so the order
 * of fields in the input does not matter.
 */
package io.bravovia.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ClientFeaturesJsonAdapter(moshi: Moshi) : JsonAdapter<ClientFeatures>() {
  private val options: JsonReader.Options = JsonReader.Options.of("androidx", 
      "coarseLocation", "gpsLocation")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "androidx")

  override fun fromJson(reader: JsonReader): ClientFeatures {
    var androidx: Boolean? = null
    var coarseLocation: Boolean? = null
    var gpsLocation: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the name's index in options, 0 to 2 in declaration order, or -1 for any
      // other name; a repeated name overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> androidx = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("androidx",
            "androidx", reader)
        1 -> coarseLocation = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "coarseLocation", "coarseLocation", reader)
        2 -> gpsLocation = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gpsLocation",
            "gpsLocation", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field absent from the input is still null here and throws missingProperty, while one given
    // as JSON null has already thrown unexpectedNull above.
    return ClientFeatures(
        androidx = androidx ?: throw Util.missingProperty("androidx", "androidx", reader),
        coarseLocation = coarseLocation ?: throw Util.missingProperty("coarseLocation",
            "coarseLocation", reader),
        gpsLocation = gpsLocation ?: throw Util.missingProperty("gpsLocation", "gpsLocation",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ClientFeatures?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("androidx")
    booleanAdapter.toJson(writer, value.androidx)
    writer.name("coarseLocation")
    booleanAdapter.toJson(writer, value.coarseLocation)
    writer.name("gpsLocation")
    booleanAdapter.toJson(writer, value.gpsLocation)
    writer.endObject()
  }

  /**
   * 36 is the exact length of GeneratedJsonAdapter(ClientFeatures): 21 plus 14 plus 1.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ClientFeatures").append(')') }
}
