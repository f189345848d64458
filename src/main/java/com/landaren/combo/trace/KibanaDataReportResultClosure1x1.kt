/*
 * Configures a report upload request: given a builder, it posts the prepared body map and tags the
 * request with a skip_report header of true, returning the builder produced by that header call.
 */
package com.landaren.combo.trace

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda

internal class KibanaDataReportResultClosure1x1(private val params: java.util.HashMap<String, Any?>) :
    Lambda<OkHttpRequestBuilder>(1),
    Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {

    companion object {
        private var director: RuntimeDirector? = null
    }

    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        return if (director?.isRedirect(0) == true) {
            director?.invocationDispatch(
                0,
                this,
                builder
            ) as OkHttpRequestBuilder
        } else {
            builder.post(params)
            builder.header("skip_report", true.toString())
        }
    }
}
