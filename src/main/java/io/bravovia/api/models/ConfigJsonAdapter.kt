/*
 * Converts Config to and from a JSON object with Moshi. The per-field adapters are built once in
 * the constructor and reused on every call. toJson writes consent, key and networks in that fixed
 * order. fromJson reads names in any order, rejects an explicit JSON null for any of the three,
 * skips unknown names, and keeps the Config defaults for names that never appear.
 */
package io.bravovia.api.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Config>() {
  /**
   * selectName returns 0, 1 or 2 by position in this list, so the when branches in fromJson must
   * be renumbered if names are added or reordered.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("consent", "key",
      "networks")

  private val consentAdapter: JsonAdapter<Config.Consent> = moshi.adapter(Config.Consent::class.java,
      emptySet(), "consent")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val listOfNetworkAdapter: JsonAdapter<List<Network>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Network::class.java), emptySet(),
      "networks")

  override fun toJson(writer: JsonWriter, value: Config?) {
    // A null Config is refused rather than written as JSON null; callers that need null output
    // wrap this adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("consent")
    consentAdapter.toJson(writer, value.consent)
    writer.name("key")
    stringAdapter.toJson(writer, value.key)
    writer.name("networks")
    listOfNetworkAdapter.toJson(writer, value.networks)
    writer.endObject()
  }

  override fun fromJson(reader: JsonReader): Config {
    reader.beginObject()
    var consent: Config.Consent? = null
    var key: String? = null
    var networks: List<Network>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> consent = consentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("consent",
            "consent", reader)
        1 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        2 -> networks = listOfNetworkAdapter.fromJson(reader) ?: throw Util.unexpectedNull("networks",
            "networks", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its whole value are skipped so the reader lands on the next name,
          // e.g. an unknown "extra": {...} is dropped entirely.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field that never appeared is still null here and keeps the constructor default, e.g.
    // {"key":"abc"} gives consent = Consent() and an empty networks list.
    return Config().apply {
      this.consent = consent ?: this.consent
      this.key = key ?: this.key
      this.networks = networks ?: this.networks
    }
  }

  /**
   * The capacity 28 is the length of GeneratedJsonAdapter(Config): 21 + 6 + 1 characters.
   */
  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Config").append(')') }
}
