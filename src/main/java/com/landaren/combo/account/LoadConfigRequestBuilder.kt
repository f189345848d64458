/*
 * Prepares the config-load request by adding app, channel and client-type query parameters from
 * SDKInfo, all as strings, and returns the builder with the common headers applied.
 */
package com.landaren.combo.account

import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

internal class LoadConfigRequestBuilder: Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {

    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        builder.sortQueries(
            "app_id" to SDKInfo.envInfo.appId.toString(),
            "channel_id" to SDKInfo.channelId.toString(),
            "client_type" to SDKInfo.clientType.toString()
        )
        return ComboNetClient.fullCommonHeader(builder)
    }
}
