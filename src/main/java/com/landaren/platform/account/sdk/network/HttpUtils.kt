/*
 * Creates Retrofit API services that all run over one OkHttpClient. init builds that client with
 * BASIC logging to PorteLogUtils, a ReportInterceptor, 20-second timeouts and a pool of up to 5
 * idle connections kept for 20 seconds. create gets a Retrofit per base URL from a cache and
 * builds the service from it. A non-default timeout is written into the client by reflection.
 */
package com.landaren.platform.account.sdk.network

import com.landaren.platform.account.sdk.utils.PorteLogUtils
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal object HttpUtils {

    private const val TIME_OUT = 20

    /**
     * Weak keys let the garbage collector drop an entry once nothing else references that base URL
     * string, and the next call then builds a new Retrofit.
     */
    private val mRetrofits = WeakHashMap<String, Retrofit>()

    /**
     * Set once in init and passed to every Retrofit built here, so all services share its
     * interceptors, pool and timeouts.
     */
    private var okHttpClient: OkHttpClient

    init {
        val httpLogInterceptor = HttpLoggingInterceptor(object :
            HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                PorteLogUtils.d("http message:$message")
            }
        })
        httpLogInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(httpLogInterceptor)
            .addInterceptor(ReportInterceptor())
            .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)//请求超时时长20秒
            .readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)//响应超时时常20秒
            .writeTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .connectionPool(
                ConnectionPool(
                    5,
                    20L,
                    TimeUnit.SECONDS
                )
            )//连接池，连接持久化
            .build()

    }

    /**
     * timeOut is in seconds. Returns null and logs an error only when no service instance comes
     * back.
     */
    fun <T> create(clazz: Class<T>, baseUrl: String, timeOut: Int = TIME_OUT): T? {
        val retrofit = getRetrofit(baseUrl, timeOut)
        val instance = retrofit?.create(clazz)
        if (instance == null) {
            PorteLogUtils.reportError("create api service failed!")
        }
        return instance
    }

    private fun getRetrofit(baseUrl: String, timeOut: Int): Retrofit? {

        var retrofit = mRetrofits[baseUrl]
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()

            mRetrofits[baseUrl] = retrofit
        }

        // With the default 20 nothing changes. Any other value, for example 5, is written to the
        // client as a 5000 ms connect timeout before the Retrofit is returned.
        if (timeOut != TIME_OUT) { //允许动态调整超时时间
            setTimeOut(retrofit, timeOut)
        }
        return retrofit
    }

    // 通过反射修改 OkHttpClient 的连接超时时间
    private fun setTimeOut(retrofit: Retrofit?, timeOut: Int) {
        if (retrofit == null) return
        try {
            // This depends on the private field names callFactory and connectTimeoutMillis. If
            // either name is absent, the NoSuchFieldException is caught and the default timeout
            // stays in place.
            val callFactoryField = retrofit.javaClass.getDeclaredField("callFactory")
            callFactoryField.isAccessible = true
            // This is the OkHttpClient handed to client(), the one shared by all cached Retrofits,
            // so the connect timeout is set on that shared client. Read and write timeouts stay at
            // 20 seconds.
            val client = callFactoryField[retrofit] as OkHttpClient
            val connectTimeoutField = client.javaClass.getDeclaredField("connectTimeoutMillis")
            connectTimeoutField.isAccessible = true
            connectTimeoutField.setInt(client, timeOut * 1000)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
