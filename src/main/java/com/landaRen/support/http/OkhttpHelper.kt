package com.landaRen.support.http

import okhttp3.Interceptor
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the SDK asks of every OkHttp client it makes outside the combo NetClient: the interceptors
 * to add (the launch module's UI-test header) and the keep-alive time of pooled connections (the
 * client config's http_keep_alive_time, in seconds).
 */
object OkhttpHelper {

    val interceptors = CopyOnWriteArrayList<Interceptor>()

    @Volatile
    var keepAliveSeconds: Int = 20
        private set

    fun addOkHttpClientsInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }

    fun resetKeepAliveConnectTime(second: Int) {
        keepAliveSeconds = second
    }
}
