/*
 * Sends three asynchronous agreement requests through the default ComboNetClient: a protocol
 * version comparison, a lookup of marketing agreement info and a post of agreement operations.
 * Each request selects its endpoint by a url id and declares JSON content and accept headers. It
 * then adds the common headers and is enqueued with the caller's callback, so results come only
 * through that callback and never as a return value.
 */
package com.torvinor.module.ua.data.source.remote

import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import java.util.concurrent.TimeUnit

object UAServerApi {

    fun compareProtocolVersion(
        major: Long,
        minimum: Long,
        callback: ComboResponseCallback<UserAgreementInfoEntity>
    ) {
        // The server receives major and minimum as query strings, along with app, language and
        // channel values read from UAContext when the request is configured.
        val urlId = "comboProtocol"
        ComboNetClient.default().requestWithUrlId(urlId)
            .withRequestConfig {
                it.queries(
                    "app_id" to UAContext.appId,
                    "language" to UAContext.language,
                    "major" to major.toString(),
                    "minimum" to minimum.toString(),
                    "channel_id" to UAContext.channelId.toString()
                )
                it.headers(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json"
                )
                // The common headers are added after the JSON headers inside the same
                // configuration block.
                ComboNetClient.fullCommonHeader(it)
            }.enqueue(callback)
    }

    fun getAgreementInfo(
        uid: String?,
        token: String?,
        countryCode: String?,
        callback: ComboResponseCallback<MarketingAgreementInfoEntity>
    ) {
        val urlId = "getAgreementInfos"
        // The request is kept in a local so that client settings and request settings can be
        // applied separately before enqueue.
        val request = ComboNetClient.default().requestWithUrlId(urlId)
        // 设置访问服务端接口时的超时时间
        request.withClientConfig {
            // Connect, read and write timeouts are each limited to 3 seconds, and only for this
            // lookup.
            it.connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
        }
        request.withRequestConfig {
            // uid, token and countryCode may be null and are passed to the query unchanged.
            it.queries(
                "biz_key" to UAContext.gameBiz,
                "uid" to uid,
                "token" to token,
                "country_code" to countryCode
            )
            it.headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json"
            )
            ComboNetClient.fullCommonHeader(it)
        }.enqueue(callback)
    }

    fun operateAgreement(
        bodyParams: Map<String, String>,
        callback: ComboResponseCallback<Any>
    ) {
        val urlId = "operateAgreement"
        ComboNetClient.default().requestWithUrlId(urlId)
            .withRequestConfig {
                // The caller's map is sent as the POST body, and the response is handled as an
                // untyped value.
                it.post(bodyParams)
                it.headers(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json"
                )
                ComboNetClient.fullCommonHeader(it)
            }
            .enqueue(callback)
    }


}
