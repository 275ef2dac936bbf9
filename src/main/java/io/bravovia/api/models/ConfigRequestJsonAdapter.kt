/*
 * Converts ConfigRequest to and from JSON with Moshi. toJson writes the five properties in a fixed
 * order. One String adapter serves key, uid and version. fromJson reads names in any order into
 * nullable locals, rejects an explicit JSON null, and skips unknown names. It then requires every
 * property to have appeared, since the data class constructor has no defaults.
 */
package io.bravovia.api.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.bravovia.models.ClientInfo
import io.bravovia.models.DeviceInfo

internal class ConfigRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ConfigRequest>() {
  /**
   * selectName returns the position in this list: 0 client, 1 device, 2 key, 3 uid, 4 version,
   * matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("client", "device", "key", "uid",
      "version")

  private val clientInfoAdapter: JsonAdapter<ClientInfo> = moshi.adapter(ClientInfo::class.java,
      emptySet(), "client")

  private val deviceInfoAdapter: JsonAdapter<DeviceInfo> = moshi.adapter(DeviceInfo::class.java,
      emptySet(), "device")

  /**
   * This single adapter is reused for key, uid and version; the "key" argument only labels it for
   * error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  override fun toJson(writer: JsonWriter, value: ConfigRequest?) {
    // A null request is refused rather than written as JSON null; wrap with nullSafe to allow it.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("client")
    clientInfoAdapter.toJson(writer, value.client)
    writer.name("device")
    deviceInfoAdapter.toJson(writer, value.device)
    writer.name("key")
    stringAdapter.toJson(writer, value.key)
    writer.name("uid")
    stringAdapter.toJson(writer, value.uid)
    writer.name("version")
    stringAdapter.toJson(writer, value.version)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): ConfigRequest {
    reader.beginObject()
    var client: ClientInfo? = null
    var device: DeviceInfo? = null
    var key: String? = null
    var uid: String? = null
    var version: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> client = clientInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("client",
            "client", reader)
        1 -> device = deviceInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device",
            "device", reader)
        2 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        3 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
        4 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the name and then its value keeps the reader aligned on the next name, so
          // extra fields in the input are ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Unlike Config, every property is mandatory, so any name missing from the object throws here;
    // e.g. an object holding only client and device fails at key with a missing-property
    // JsonDataException.
    return ConfigRequest(
        client = client ?: throw Util.missingProperty("client", "client", reader),
        device = device ?: throw Util.missingProperty("device", "device", reader),
        key = key ?: throw Util.missingProperty("key", "key", reader),
        uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  /**
   * 35 is the length of GeneratedJsonAdapter(ConfigRequest): 21 + 13 + 1 characters.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ConfigRequest").append(')') }
}
