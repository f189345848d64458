/*
 * Builds the product-list HTTP request. It posts bodyParams through the given builder and returns
 * the result of ComboNetClient.fullCommonHeader. When m__m redirects index 0, the dispatcher's
 * return value is cast and returned instead.
 */
package com.landaren.combo.account

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * @功能 获取产品列表的请求
 */
internal class ComboLoginManagerFetchProductListClosure(private val bodyParams: Map<String, Any?>) : Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }


    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, builder) as OkHttpRequestBuilder
        } else {
            // The body is set first; the builder returned is whatever fullCommonHeader yields.
            builder.post(bodyParams)
            ComboNetClient.fullCommonHeader(builder)
        }
    }

}
