/*
 * Reads a time-correction HTTP response body as a string and deserializes it with Gson into a
 * CorrectTimeResult, returning an empty default instance when the response message is null.
 */
package com.landaren.astrolabe.core.startup

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landaren.astrolabe.upload.base.internal.ResponseMessage
import com.landaren.astrolabe.upload.base.network.BaseResult
import com.landaren.astrolabe.upload.oss.internal.AbstractResponseParser

class CorrectTimeResultParser : AbstractResponseParser<CorrectTimeResult>() {
    override fun parseData(responseMessage: ResponseMessage?, data: BaseResult?): BaseResult {
        // Only parse is implemented; parseData always throws AbstractMethodError.
        throw AbstractMethodError()
    }

    override fun parse(responseMessage: ResponseMessage?): CorrectTimeResult {
        var correctTimeData = CorrectTimeResult()
        responseMessage?.let {
            // A null body passes null to Gson, which then returns null and reaches the same
            // fallback.
            val result = responseMessage.response.body?.string()
            val gson = Gson()
            val type = object : TypeToken<CorrectTimeResult>() {}.type
            // An empty body makes Gson return null, which falls back to the empty default result.
            correctTimeData = gson.fromJson<CorrectTimeResult?>(result, type) ?: CorrectTimeResult()
        }
        return correctTimeData
    }
}
