/*
 * Converts Config.Consent to and from JSON with Moshi, where every field may be null. toJson
 * always writes granted, lastChange and required, emitting JSON null for unset values. fromJson
 * accepts null for any field. It records with one flag per field whether that name appeared, so
 * only names actually present overwrite the defaults of a fresh Consent.
 */
package io.bravovia.api.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

internal class Config_ConsentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Config.Consent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("granted", "lastChange",
      "required")

  /**
   * javaObjectType selects the boxed Boolean so the value type can hold null; the same instance
   * reads and writes both granted and required.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
      "granted")

  private val nullableDateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "lastChange")

  override fun toJson(writer: JsonWriter, value: Config.Consent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("granted")
    nullableBooleanAdapter.toJson(writer, value.granted)
    writer.name("lastChange")
    nullableDateAdapter.toJson(writer, value.lastChange)
    writer.name("required")
    nullableBooleanAdapter.toJson(writer, value.required)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Config.Consent {
    reader.beginObject()
    var granted: Boolean? = null
    // Each Set flag separates an absent name from an explicit null: both leave the local null, but
    // only an explicit null counts as a value to assign.
    var grantedSet: Boolean = false
    var lastChange: Date? = null
    var lastChangeSet: Boolean = false
    var required: Boolean? = null
    var requiredSet: Boolean = false
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          granted = nullableBooleanAdapter.fromJson(reader)
          grantedSet = true
        }
        1 -> {
          lastChange = nullableDateAdapter.fromJson(reader)
          lastChangeSet = true
        }
        2 -> {
          required = nullableBooleanAdapter.fromJson(reader)
          requiredSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Config.Consent().apply {
      // With {"granted":null} grantedSet is true and granted is assigned null; with {} the default
      // is kept, which here is also null.
      this.granted = if (grantedSet) granted else this.granted
      this.lastChange = if (lastChangeSet) lastChange else this.lastChange
      this.required = if (requiredSet) required else this.required
    }
  }

  /**
   * 36 is the length of GeneratedJsonAdapter(Config.Consent): 21 + 14 + 1 characters.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("Config.Consent").append(')') }
}
