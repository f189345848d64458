/*
 * Converts a String into a request body tagged with NetClient's JSON media type, encoding its text
 * as the body.
 */
package com.landaren.combo.net

import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class NetClientCompanionTypeConverterClosure2x1x1 : IConverter.RequestBodyConverter<String>() {

    override fun convert(value: String): RequestBody {
        return value.toRequestBody(NetClient.MEDIA_TYPE)
    }
}
