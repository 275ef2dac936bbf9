/*
 * Converts Network to and from JSON with Moshi, writing extras before id and reading the two names
 * in any order. The extras value is handled by whatever Bundle adapter the given Moshi instance
 * supplies, requested once at construction. On read, an explicit null for either name throws,
 * unknown names are skipped, and absent names keep the defaults of a fresh Network.
 */
package io.bravovia.api.models

import android.os.Bundle
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class NetworkJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Network>() {
  /**
   * selectName returns 0 for extras and 1 for id, matching the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("extras", "id")

  private val bundleAdapter: JsonAdapter<Bundle> = moshi.adapter(Bundle::class.java, emptySet(),
      "extras")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  override fun toJson(writer: JsonWriter, value: Network?) {
    if (value == null) {
      // A null Network is refused rather than written as JSON null; wrap with nullSafe to allow
      // it.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("extras")
    bundleAdapter.toJson(writer, value.extras)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Network {
    reader.beginObject()
    var extras: Bundle? = null
    var id: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> extras = bundleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("extras",
            "extras", reader)
        1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent names keep the defaults, e.g. {"id":"n1"} yields id "n1" with an empty Bundle for
    // extras.
    return Network().apply {
      this.extras = extras ?: this.extras
      this.id = id ?: this.id
    }
  }

  /**
   * 29 is the length of GeneratedJsonAdapter(Network): 21 + 7 + 1 characters.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Network").append(')') }
}
