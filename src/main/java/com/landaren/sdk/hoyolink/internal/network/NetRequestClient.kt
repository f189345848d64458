/*
 * Lazily builds one OkHttpClient for report uploads, with a 20-second whole-call timeout and no
 * retry on connection failure.
 */
package com.landaren.sdk.hoyolink.internal.network

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

internal object NetRequestClient {

    val dataReportClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .callTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build()
    }

}
