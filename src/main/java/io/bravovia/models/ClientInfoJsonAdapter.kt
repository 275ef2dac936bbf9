/*
 * Reads and writes ClientInfo as JSON, with one delegate adapter per field type and a fixed
 * options table that maps names to indexes. The nested features object goes to the ClientFeatures
 * adapter from the same Moshi instance, so its rules on required flags apply inside it. Fields
 * gather into nullable locals, and the object is built after the closing brace.
 */
package io.bravovia.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ClientInfoJsonAdapter(moshi: Moshi) : JsonAdapter<ClientInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("appId", "features", "permissions",
      "version", "versionName")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appId")

  private val clientFeaturesAdapter: JsonAdapter<ClientFeatures> =
      moshi.adapter(ClientFeatures::class.java, emptySet(), "features")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "permissions")

  /**
   * javaObjectType asks for the boxed Long adapter, which matches the nullable version field.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "version")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "versionName")

  override fun fromJson(reader: JsonReader): ClientInfo {
    var appId: String? = null
    var features: ClientFeatures? = null
    var permissions: List<String>? = null
    var version: Long? = null
    var versionName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Indexes follow the options order, from 0 for appId to 4 for versionName; -1 marks an
      // unknown name whose value is skipped whole, even when nested.
      when (reader.selectName(options)) {
        0 -> appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "appId",
            reader)
        1 -> features = clientFeaturesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("features",
            "features", reader)
        2 -> permissions = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "permissions", "permissions", reader)
        // version and versionName accept an explicit JSON null and stay null, unlike the first
        // three fields.
        3 -> version = nullableLongAdapter.fromJson(reader)
        4 -> versionName = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // appId, features and permissions must all appear, and they are checked in this order; e.g.
    // JSON holding only appId throws missingProperty for features.
    return ClientInfo(
        appId = appId ?: throw Util.missingProperty("appId", "appId", reader),
        features = features ?: throw Util.missingProperty("features", "features", reader),
        permissions = permissions ?: throw Util.missingProperty("permissions", "permissions",
            reader),
        version = version,
        versionName = versionName
    )
  }

  /**
   * Fields are written in a fixed order, and a null version or versionName is handed to its
   * nullable adapter rather than skipped here.
   */
  override fun toJson(writer: JsonWriter, value: ClientInfo?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("appId")
    stringAdapter.toJson(writer, value.appId)
    writer.name("features")
    clientFeaturesAdapter.toJson(writer, value.features)
    writer.name("permissions")
    listOfStringAdapter.toJson(writer, value.permissions)
    writer.name("version")
    nullableLongAdapter.toJson(writer, value.version)
    writer.name("versionName")
    nullableStringAdapter.toJson(writer, value.versionName)
    writer.endObject()
  }

  /**
   * 32 is the exact length of GeneratedJsonAdapter(ClientInfo): 21 plus 10 plus 1.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("ClientInfo").append(')') }
}
