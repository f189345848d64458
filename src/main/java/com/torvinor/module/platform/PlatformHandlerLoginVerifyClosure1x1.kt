/*
 * Request config that sets the given params as the builder's POST body and returns the result of
 * ComboNetClient.fullCommonHeader for it.
 */
package com.torvinor.module.platform

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

class PlatformHandlerLoginVerifyClosure1x1(private val params: HashMap<String, Any?>) :
        Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(p1: OkHttpRequestBuilder): OkHttpRequestBuilder = p1.run {
        post(params)
        ComboNetClient.fullCommonHeader(this)
    }
}
