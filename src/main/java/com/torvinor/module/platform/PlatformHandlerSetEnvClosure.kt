package com.torvinor.module.platform

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import kotlin.jvm.functions.Function1

/**
 * Adds the app_id, channel_id and client_type queries and the common headers to the request.
 */
internal object PlatformHandlerSetEnvClosure : Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
  override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
    // sortQueries fixes the order of these queries; each id is turned into a string first.
    builder.sortQueries(
      "app_id" to SDKInfo.getEnvInfo().appId.toString(),
      "channel_id" to SDKInfo.channelId.toString(),
      "client_type" to SDKInfo.clientType.toString()
    )
    // The common headers are added after the queries and the builder is returned for chaining.
    return ComboNetClient.fullCommonHeader(builder)
  }


}
