/*
 * Supplies a builder transform that sets the stored params as a POST body, then applies
 * ComboNetClient's common headers, unless the m__m director takes the call.
 */
package com.torvinor.module.platform

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class WillEnterGameLambda(
    val params: java.util.HashMap<String, Any>
) : kotlin.Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {

    override fun invoke(builder: OkHttpRequestBuilder):
            OkHttpRequestBuilder {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            return director.invocationDispatch(0, this, builder) as OkHttpRequestBuilder
        }
        // The body is set before the headers, and the builder that fullCommonHeader returns is the
        // one passed back.
        builder.post(params)
        return ComboNetClient.fullCommonHeader(builder)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
