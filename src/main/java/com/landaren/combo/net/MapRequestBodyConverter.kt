/*
 * Serializes a Map to text with JSONHelper.toJSONString and wraps that text as an OkHttp request
 * body typed NetClient.MEDIA_TYPE. When runtimeDirector is set and reports isRedirect(0),
 * invocationDispatch supplies the body instead.
 */
package com.landaren.combo.net

import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class MapRequestBodyConverter : IConverter.RequestBodyConverter<Map<*, *>>() {

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun convert(value: Map<*, *>): RequestBody {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector.invocationDispatch(0, this, value) as RequestBody
        } else {
            JSONHelper.toJSONString(value).toRequestBody(NetClient.MEDIA_TYPE)
        }
    }
}
