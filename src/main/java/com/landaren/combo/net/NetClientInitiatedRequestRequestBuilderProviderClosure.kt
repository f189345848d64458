/*
 * Default request-builder hook that hands the OkHttpRequestBuilder back unchanged, so requests
 * keep whatever the builder already holds. A runtimeDirector that redirects index 0 may return a
 * different builder.
 */
package com.landaren.combo.net

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object NetClientInitiatedRequestRequestBuilderProviderClosure : Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {

    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector.invocationDispatch(
                0,
                this,
                builder
            ) as com.landaren.combo.net.okhttp.OkHttpRequestBuilder
        } else {
            builder
        }
    }
}
