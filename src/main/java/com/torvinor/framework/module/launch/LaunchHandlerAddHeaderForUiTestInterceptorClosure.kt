/*
 * OkHttp interceptor that, when built with addHeader true, sets x-rpc-auto_test to true on every
 * request, and otherwise strips that header from any request that carries it. The runtime hook can
 * take over the whole call before either path runs.
 */
package com.torvinor.framework.module.launch

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class LaunchHandlerAddHeaderForUiTestInterceptorClosure(private val addHeader: Boolean) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val m = m__m
        // When the hook is set and redirects slot 0, its result replaces the chain's response and
        // the header logic is skipped.
        if (m != null && m.isRedirect(0)) {
            return m.invocationDispatch(0, this, chain) as okhttp3.Response
        }
        val original = chain.request()

        // Request customization: add request headers
        val requestBuilder: Request.Builder = original.newBuilder()
        if (this.addHeader) {
            requestBuilder.header("x-rpc-auto_test", "true")
            return chain.proceed(requestBuilder.build())
        }
        val autoTestHeader = original.header("x-rpc-auto_test")
        if (autoTestHeader != null) {
            requestBuilder.removeHeader("x-rpc-auto_test")
            return chain.proceed(requestBuilder.build())
        }
        return chain.proceed(original)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null //runtime hotfix hook
    }
}
