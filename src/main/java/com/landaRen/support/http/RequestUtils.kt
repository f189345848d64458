/*
 * Builds JSON request bodies from parameter maps with Gson.
 */
package com.landaRen.support.http

import com.google.gson.GsonBuilder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object RequestUtils {
    fun generateRequestBody(params: Map<String, Any>):RequestBody{
        val body = try {
            // HTML escaping is off so that characters such as < and = stay literal, and a
            // serialization failure sends an empty body instead.
            GsonBuilder().disableHtmlEscaping().create().toJson(params)
        } catch (e: Exception) {
            ""
        } ?: ""
       return body.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }
}
