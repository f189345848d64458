/*
 * Wraps a NetClient so requests start from a raw URL or a config URL id and parse every response
 * body as BaseResponse<T>. Such requests run only through executeCall, or through enqueue with a
 * ComboResponseCallback. The companion caches one client in defaultClient, which default() or
 * defaultInstance() create lazily and newInstanceDueToKeepAlive() rebuilds; each build applies the
 * registered global interceptors. It also assembles the common x-rpc headers from SDK, config and
 * device state. fullCommonHeader copies them onto a request builder with the auto-test flag, so
 * set the lifecycle id and auto-test switch before building requests.
 */
package com.landaren.combo.common

import com.torvinor.support.base.utils.DeviceUtils
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.Converters
import com.landaren.combo.net.ICallback
import com.landaren.combo.net.IConverter
import com.landaren.combo.net.NetClient
import com.landaren.combo.net.Response
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import java.lang.reflect.Type
import java.net.URLEncoder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

/**
 * 请使用 [defaultInstance] 作为带单例缓存的使用
 */
class ComboNetClient private constructor(
    val netClient: NetClient
) {

    fun requestUrl(url: String): ComboInitiatedRequest {
        return ComboInitiatedRequest(netClient.url(url))
    }

    fun requestWithUrlId(urlId: String): ComboInitiatedRequest {
        val url = ConfigCenter.currentConfig().url(urlId)
            .removeSuffix("?")
        return ComboInitiatedRequest(netClient.url(url))
    }

    /**
     * Narrows the base request: plain execute is blocked, and the chained config calls keep
     * returning this subtype so executeCall stays reachable.
     */
    class ComboInitiatedRequest(request: NetClient.InitiatedRequest) : NetClient.InitiatedRequest(request.netClient, request.url) {
        override fun <T> execute(type: Class<T>): Response<T> {
            throw RuntimeException("not allowed in class ComboNetClient")
        }

        override fun withClientConfig(newClientProvider: (OkHttpClient.Builder) -> OkHttpClient.Builder): ComboInitiatedRequest {
            super.withClientConfig(newClientProvider)
            return this
        }

        override fun withRequestConfig(requestBuilderProvider: (OkHttpRequestBuilder) -> OkHttpRequestBuilder): ComboInitiatedRequest {
            super.withRequestConfig(requestBuilderProvider)
            return this
        }

        override fun <T> enqueue(callback: ICallback<T>) {
            // Checked before anything is queued, so a wrong callback type fails at once instead of
            // the request being sent.
            if (callback !is ComboResponseCallback<*>) {
                throw RuntimeException("please use ${ComboResponseCallback::class.java} for ${ComboNetClient::class.java}")
            }
            super.enqueue(callback)
        }

        /**
         * 用来调用带有调用结果与业务错误码的请求
         */
        fun <T : Any> executeCall(type: Class<T>): BaseResponse<T>? {
            // Calls the base execute directly, which bypasses the throwing override above; the
            // converter already yields a BaseResponse, and as? gives null when the body is null or
            // of another type.
            return super.execute(type).body as? BaseResponse<T>
        }
    }

    companion object {
        const val HEADER_RISKY = "x-rpc-risky"
        const val HEADER_APP_ID = "x-rpc-app_id"
        // 语言
        const val HEADER_LANG = "X-Rpc-Language"
        // 包名
        const val HEADER_PACKAGE_NAME = "x-rpc-package_name"

        /**
         * Shared by default(), defaultInstance() and newInstanceDueToKeepAlive(); reading it
         * before the first assignment throws UninitializedPropertyAccessException.
         */
        @Volatile
        internal lateinit var defaultClient: ComboNetClient

        /**
         * Read when the client builder's config lambda runs, so interceptors should be added
         * before the cached client is created or rebuilt.
         */
        private val globalInterceptors = arrayListOf<Interceptor>()

        var enableUiAutoTest: Boolean = false
            private set

        /**
         * Sent as x-rpc-lifecycle_id in every header map; stays empty until setLifecycleId is
         * called.
         */
        private var lifecycleId: String = ""

        fun addGlobalInterceptor(interceptor: Interceptor) {
            globalInterceptors.add(interceptor)
        }

        fun default(): ComboNetClient {
            if (!::defaultClient.isInitialized) {
                defaultClient = newInstance()
            }
            return defaultClient
        }

        // default() under the name callers also use for it.
        fun default_(): ComboNetClient = default()

        // 重新创建缓存的实例
        fun newInstanceDueToKeepAlive() {
            // Replaces the cached client unconditionally; anyone still holding the old instance
            // keeps using it.
            defaultClient = newInstance()
        }

        // 返回缓存的实例，未创建时先创建
        fun defaultInstance(): ComboNetClient {
            if (!::defaultClient.isInitialized) {
                defaultClient = newInstance()
            }
            return defaultClient
        }

        fun switchUiAutoTest(enable: Boolean) {
            this.enableUiAutoTest = enable
        }

        fun setLifecycleId(id: String) {
            lifecycleId = id
        }

        private fun newInstance(okhttpClientBuilderProvider: ((OkHttpClient.Builder) -> OkHttpClient.Builder)? = null): ComboNetClient {
            val clientBuilder = NetClient.Builder()
            clientBuilder.configClient { httpClientBuilder ->
                for (interceptor in globalInterceptors) {
                    httpClientBuilder.addInterceptor(interceptor)
                }
                okhttpClientBuilderProvider?.invoke(httpClientBuilder)
                httpClientBuilder
            }
            // 响应体按 BaseResponse<T> 解析
            clientBuilder.addResponseConverterFactory(object : IConverter.Factory {
                private val gson = Gson()

                override fun responseBodyConverter(type: Type): IConverter<ResponseBody, *> {
                    // Wraps the requested type, e.g. asking for UserInfo builds an adapter for
                    // BaseResponse<UserInfo>, which is why executeCall can cast the body.
                    val adapter = gson.getAdapter(TypeToken.getParameterized(BaseResponse::class.java, type))
                    return Converters.GsonResponseConverter(adapter as TypeAdapter<Any?>, gson)
                }
            })
            return ComboNetClient(clientBuilder.build())
        }

        /**
         * Built anew on every read, so each request sees the current config, device fingerprint
         * and lifecycle id.
         */
        val httpHeader: Map<String, String>
            get() {
                val headerMap = HashMap<String, String>()
                // URLEncoder percent-encodes the value, e.g. a model "Pixel 7" becomes "Pixel+7",
                // so spaces or non-ASCII characters stay valid in a header value.
                headerMap["x-rpc-sys_version"] = URLEncoder.encode(DeviceUtils.getDeviceVersion())
                headerMap["x-rpc-device_id"] = SDKInfo.deviceId()
                headerMap["x-rpc-device_model"] = URLEncoder.encode(DeviceUtils.getDeviceModel())
                headerMap["x-rpc-client_type"] = "${SDKInfo.getClientType()}"
                headerMap["x-rpc-language"] = SDKInfo.getCallerInfo().language
                headerMap["x-rpc-channel_version"] = SDKInfo.getChannelVersion()
                headerMap["x-rpc-mdk_version"] = SDKInfo.getComboVersion()
                headerMap["x-rpc-game_biz"] = ConfigCenter.currentConfig().gameBiz
                headerMap["x-rpc-channel_id"] = SDKInfo.getChannelId().toString()
                // Falls back to an empty string when there is no fingerprint proxy or it yields
                // null, so the header is always present.
                val fp = DeviceFPProxy.getInstance()?.obtain() ?: ""
                headerMap["x-rpc-device_fp"] = fp
                headerMap["x-rpc-lifecycle_id"] = ComboNetClient.lifecycleId
                // The app id header is added only when the account channel reports a non-empty
                // passport app id; its value comes from the current config.
                if(ComboInternal.accountChannelInternal().getPassportAppId().isNotEmpty()) {
                    headerMap[HEADER_APP_ID] = ConfigCenter.currentConfig().passportAppId
                }
                headerMap["x-rpc-combo_version"] = SDKInfo.getComboVersion()
                // Payment and account version headers are left out entirely when their versions
                // are null.
                SDKInfo.getPayPlatformVersion()?.let {
                    headerMap["x-rpc-payment_version"] = it
                }
                SDKInfo.getPortePlatformVersion()?.let {
                    headerMap["x-rpc-account_version"] = it
                }
                return headerMap
            }

        fun fullCommonHeader(okHttpRequestBuilder: OkHttpRequestBuilder): OkHttpRequestBuilder {
            for ((key, value) in httpHeader) {
                okHttpRequestBuilder.header(key, value)
            }
            // Removing the header when the switch is off keeps a builder that already carried it
            // from sending a stale flag.
            if (enableUiAutoTest) {
                okHttpRequestBuilder.header("x-rpc-auto_test", "true")
            } else {
                okHttpRequestBuilder.removeHeader("x-rpc-auto_test")
            }
            return okHttpRequestBuilder
        }
    }
}
