/*
 * Holds the response-body converters. One reads the entire body as text. The other parses JSON
 * through a Gson TypeAdapter and rejects a document that has content left after the first value.
 */
package com.landaren.combo.net

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import okhttp3.ResponseBody
import java.io.IOException

internal object Converters {
    object StringResponseConverter : IConverter.ResponseBodyConverter<String>() {
        @Throws(IOException::class)
        override fun convert(value: ResponseBody): String = value.string()
    }

    /**
     * gson解析器
     */
    class GsonResponseConverter<T>(val typeAdapter: TypeAdapter<T>, val gson: Gson) :
        IConverter.ResponseBodyConverter<T>() {

        @Throws(IOException::class)
        override fun convert(value: ResponseBody): T =
            value.use {
                val jsonReader = gson.newJsonReader(value.charStream())
                val result = typeAdapter.read(jsonReader)
                // For example, a body such as {"a":1} [2] parses the object but then sees more
                // input, so it fails instead of silently ignoring the rest.
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonIOException("JSON document was not fully consumed.")
                }
                result
            }
    }
}
