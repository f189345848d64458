/*
 * Turns an ACC config HTTP response into an ACCConfigResult by reading the body as a string and
 * deserializing it with Gson; a null response message or a null Gson result yields a fresh empty
 * ACCConfigResult.
 */
package com.landaren.astrolabe.core.info

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landaren.astrolabe.upload.base.internal.ResponseMessage
import com.landaren.astrolabe.upload.base.network.BaseResult
import com.landaren.astrolabe.upload.oss.internal.AbstractResponseParser

class ACCConfigResultParser : AbstractResponseParser<ACCConfigResult>() {
    override fun parseData(responseMessage: ResponseMessage?, data: BaseResult?): BaseResult {
        // This parser supports only parse; parseData always throws AbstractMethodError.
        throw AbstractMethodError()
    }

    override fun parse(responseMessage: ResponseMessage?): ACCConfigResult {
        var accResult = ACCConfigResult()
        responseMessage?.let {
            val result = responseMessage.response.body?.string()
            val gson = Gson()
            val type = object : TypeToken<ACCConfigResult>() {}.type
            accResult = gson.fromJson<ACCConfigResult?>(result, type) ?: accResult
        }
        return accResult
    }
}
