/*
 * Converts a generic Response<T> envelope to and from a JSON object with the keys error, result
 * and success, using one delegate adapter per field. Reading starts from a default-constructed
 * Response and overwrites only the fields found in the JSON, so any absent key keeps the value set
 * by the constructor.
 */
package io.bravovia.api.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class ResponseJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<Response<T>>() {

    private val options: JsonReader.Options = JsonReader.Options.of("error", "result", "success")

    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "error")

    /**
     * types[0] is the type that T stands for, so an adapter for Response<Foo> must be built with
     * Foo in that slot.
     */
    private val nullableTAnyAdapter: JsonAdapter<T?> = moshi.adapter(types[0], emptySet(), "result")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "success")

    override fun toJson(writer: JsonWriter, value_: Response<T>?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("error")
        nullableAnyAdapter.toJson(writer, value_.error)
        writer.name("result")
        nullableTAnyAdapter.toJson(writer, value_.result)
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): Response<T> {
        reader.beginObject()

        var error: Any? = null
        var result: T? = null
        var success: Boolean? = null
        var errorSet = false
        // These flags let an explicit JSON null for error or result replace the default, while a
        // missing key leaves the default in place; success needs no flag because a null there
        // throws at once.
        var resultSet = false

        while (reader.hasNext()) {
            // selectName returns the index of the matching name in options, or -1 for any other
            // key, whose name and value are then skipped.
            when (reader.selectName(options)) {
                0 -> {
                    error = nullableAnyAdapter.fromJson(reader)
                    errorSet = true
                }
                1 -> {
                    result = nullableTAnyAdapter.fromJson(reader)
                    resultSet = true
                }
                2 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Response<T>().apply {
            this.error = if (errorSet) error else this.error
            this.result = if (resultSet) result else this.result
            this.success = success ?: this.success
        }
    }

    override fun toString(): String {
        // 30 is the exact length of GeneratedJsonAdapter(Response): 21 + 8 + 1 characters.
        return StringBuilder(30)
            .append("GeneratedJsonAdapter(")
            .append("Response")
            .append(')')
            .toString()
    }
}
