/*
 * Posts the given params on the request builder and returns the result of
 * ComboNetClient.fullCommonHeader applied to it, like the other request configs in this package.
 */
package com.torvinor.module.platform

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

class PlatformHandlerCreateOrderIdClosure(private val params: HashMap<String, Any?>) :
        Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {

    override fun invoke(p1: OkHttpRequestBuilder): OkHttpRequestBuilder =
            p1.run {
                post(params)
                ComboNetClient.fullCommonHeader(this)
            }
}
