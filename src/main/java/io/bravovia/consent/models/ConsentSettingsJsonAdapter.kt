/*
 * Converts ConsentSettings to and from a JSON object with the keys allowText, denyText, message
 * and required, using Moshi's String and Boolean adapters for the values. fromJson collects the
 * fields it finds and records which ones were present in a bitmask. It then calls a reflectively
 * found constructor that fills in defaults for the absent fields. toJson writes all four fields
 * back out.
 */
package io.bravovia.consent.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ConsentSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<ConsentSettings>() {
  /**
   * Positions in this list are the indices selectName returns, so branches 0 to 3 in fromJson must
   * keep this order; any name not listed yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("allowText", "denyText",
      "message", "required")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "allowText")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "required")

  /**
   * The capacity 37 is exactly the length of "GeneratedJsonAdapter(ConsentSettings)", 21 + 15 + 1
   * characters.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ConsentSettings").append(')')
  }

  /**
   * Caches the constructor so reflection runs only on the first decode; concurrent first calls may
   * each look it up, and the last write is kept.
   */
  @Volatile
  private var constructorRef: Constructor<ConsentSettings>? = null

  override fun fromJson(reader: JsonReader): ConsentSettings {
      var allowText: String? = null
      var denyText: String? = null
      var message: String? = null
      var required: Boolean = false
      // A cleared bit marks a property read from JSON; set bits fall back to the constructor defaults.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
          // A repeated key overwrites the earlier value, and its mask bit is already clear.
          when (reader.selectName(options)) {
              0 -> {
                  // An explicit JSON null throws here instead of falling back to a default.
                  allowText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("allowText",
                      "allowText", reader)
                  // Example: reading only "message" and "required" clears bits 2 and 3, leaving
                  // mask0 at -13, so the constructor supplies defaults for allowText and denyText.
                  mask0 = mask0 and 0xfffffffe.toInt()
              }
              1 -> {
                  denyText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("denyText",
                      "denyText", reader)
                  mask0 = mask0 and 0xfffffffd.toInt()
              }
              2 -> {
                  message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                      "message", reader)
                  mask0 = mask0 and 0xfffffffb.toInt()
              }
              3 -> {
                  required = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("required"
                      , "required", reader)
                  mask0 = mask0 and 0xfffffff7.toInt()
              }
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      @Suppress("DEPRECATION")
      var localConstructorRef = constructorRef
      if (localConstructorRef == null) {
        // The constructor looked up takes the three strings, the primitive boolean, an int mask
        // and the marker type, matching the arguments passed below.
        localConstructorRef = ConsentSettings::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = localConstructorRef
      }
      // The trailing null fills the marker parameter.
      return localConstructorRef.newInstance(allowText, denyText, message, required, mask0, null)
  }

  /**
   * Always writes all four properties, in the same order as options.
   */
  override fun toJson(writer: JsonWriter, value: ConsentSettings?) {
      if (value == null) {
          throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("allowText")
      stringAdapter.toJson(writer, value.allowText)
      writer.name("denyText")
      stringAdapter.toJson(writer, value.denyText)
      writer.name("message")
      stringAdapter.toJson(writer, value.message)
      writer.name("required")
      booleanAdapter.toJson(writer, value.required)
      writer.endObject()
  }
}
