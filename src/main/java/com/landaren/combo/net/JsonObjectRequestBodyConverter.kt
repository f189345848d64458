/*
 * Turns a JSONObject into an OkHttp request body by serializing it with toString and tagging it
 * with NetClient.MEDIA_TYPE. When runtimeDirector is set and isRedirect(0) is true,
 * invocationDispatch produces the body instead, and its result is cast to RequestBody.
 */
package com.landaren.combo.net

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class JsonObjectRequestBodyConverter : IConverter.RequestBodyConverter<JSONObject>() {

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun convert(value: JSONObject): RequestBody {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector.invocationDispatch(0, this, value) as RequestBody
        } else {
            val jsonText = value.toString()
            jsonText.toRequestBody(NetClient.MEDIA_TYPE)
        }

    }
}
