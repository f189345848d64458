/*
 * Fetches the upload configuration for an app over HTTP and reports the outcome to a callback and
 * to an optional log reporter. init must run first: it picks the Environment from env and area and
 * builds the Retrofit client whose base URL comes from that environment. loadConfig then requests
 * the config by app ID. It retries on transport errors and on unsuccessful replies until the retry
 * budget runs out, except for HTTP 403 and 429. The environment and the Retrofit instance are
 * shared state held in this singleton, and each init replaces both.
 */
package com.landaren.aerial.core.network

import android.content.Context
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.landaren.aerial.core.SDKParam
import com.landaren.aerial.core.network.api.LoadConfigService
import com.landaren.aerial.core.utils.Constants
import com.landaren.aerial.core.utils.Environment
import com.landaren.aerial.core.utils.LogUtil
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkService {

    /**
     * Defaults to CnProd, so getUploadUrl answers for that environment until init replaces it.
     */
    private var environment: Environment = Environment.CnProd

    /**
     * Set only by initRetrofit; calling loadConfig before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var retrofit: Retrofit

    /**
     * When set, it receives one flat map per finished loadConfig, on success or final failure,
     * with module, msg, result, retry_count and error details; attempts that get retried are not
     * reported.
     */
    var h5LogReporter: ((Map<String, String>) -> Unit)? = null

    fun getUploadUrl(): String = serviceUrl(environment.uploadUrl)

    /**
     * The system property "aerial.service.base", e.g. "http://127.0.0.1:8080/", stands for
     * "https://" in the hosts' URLs (runs and tests against local stand-in servers); unset, the
     * URLs are used as named.
     */
    private fun serviceUrl(url: String): String =
        System.getProperty("aerial.service.base")?.let { url.replaceFirst("https://", it) } ?: url

    fun init(context: Context, env: String, area: String) {
        environment = Environment.getEnvironment(env, area)
        initRetrofit(context, environment)
        LogUtil.d(
            "NetworkService init success: env=$env, area=$area, " +
                    "env=${environment.name}"
        )
    }

    /**
     * The lambda is a network interceptor that logs each request and response at verbose level.
     * The 5-second call timeout bounds a whole attempt end to end, and every retry gets its own
     * timeout.
     */
    private fun initRetrofit(context: Context, env: Environment) {
        val chuckInterceptor = ChuckerInterceptor.Builder(context).build()
        val okHttp: OkHttpClient.Builder = OkHttpClient().newBuilder()
            .addNetworkInterceptor {
                val request = it.request().also { req ->
                    LogUtil.v("request: $req")
                }
                it.proceed(request).also { response ->
                    LogUtil.v("response: $response")
                }
            }.addInterceptor(chuckInterceptor)
        okHttp.callTimeout(5, TimeUnit.SECONDS)
        val client = okHttp.build()
        // The base URL goes through serviceUrl, so the property override applies here as well as
        // to getUploadUrl.
        retrofit = Retrofit.Builder()
            .baseUrl(serviceUrl(env.configBaseUrl))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Starts with the full retry budget from Constants; the retry count reported later is that
     * budget minus what is left.
     */
    fun loadConfig(param: SDKParam, callback: ILoadConfigCallback?) {
        loadConfig(Constants.LOAD_CONFIG_RETRY_COUNT, param, callback)
    }

    /**
     * Each retry enqueues a new call from inside the callback, so attempts run one after another,
     * not in parallel, while retryCnt counts down to 0. Example: with a budget of 3, success on
     * the third try reports retry "2".
     */
    private fun loadConfig(retryCnt: Int, param: SDKParam, callback: ILoadConfigCallback?) {
        retrofit.create(LoadConfigService::class.java)
            .loadConfig(param.appId)
            .enqueue(object : Callback<BaseResponse<UploadConfig>> {
                override fun onResponse(
                    call: Call<BaseResponse<UploadConfig>>,
                    rsp: Response<BaseResponse<UploadConfig>>
                ) {
                    val body = rsp.body()
                    // Success needs a 2xx status, a non-null body and retcode 0. A 2xx reply with
                    // any other retcode falls into the else branch and is retried like a server
                    // error.
                    if (rsp.isSuccessful && body != null && body.code == 0) {
                        h5LogReporter?.let {
                            val data = hashMapOf<String, String>()
                            data["module"] = "attribution"
                            data["msg"] = "FETCH_CONFIG"
                            data["result"] = "success"
                            data["retry_count"] = (Constants.LOAD_CONFIG_RETRY_COUNT - retryCnt).toString()
                            it.invoke(data)
                        }
                        callback?.onSuccess(
                            body,
                            hashMapOf("retry" to (Constants.LOAD_CONFIG_RETRY_COUNT - retryCnt).toString())
                        )
                    } else {
                        // Forbidden (403) and too-many-requests (429) responses are not retried.
                        if (rsp.code() == 403
                            || rsp.code() == 429
                            || retryCnt <= 0
                        ) {
                            h5LogReporter?.let {
                                val data = hashMapOf<String, String>()
                                data["module"] = "attribution"
                                data["msg"] = "FETCH_CONFIG"
                                data["result"] = "failure"
                                data["retry_count"] = (Constants.LOAD_CONFIG_RETRY_COUNT - retryCnt).toString()
                                data["http_error_code"] = rsp.code().toString()
                                // With no body, this writes the text "null".
                                data["ret_code"] = body?.code.toString()
                                data["error"] = "http request error: ${rsp.message()}"
                                it.invoke(data)
                            }
                            callback?.onFailure(
                                "request error. code: ${rsp.code()}, message: ${rsp.message()}",
                                mutableMapOf("error" to (rsp.code().toString()))
                            )
                        } else {
                            // Budget remains and the status is neither 403 nor 429, so log and try
                            // again with one fewer retry.
                            LogUtil.e("loadConfig failed, code=${rsp.code()} retryCnt=$retryCnt")
                            loadConfig(retryCnt - 1, param, callback)
                        }
                    }
                }

                override fun onFailure(call: Call<BaseResponse<UploadConfig>>, t: Throwable) {
                    // Transport failures, where no HTTP reply came back, retry whatever the cause
                    // until retryCnt reaches 0.
                    if (retryCnt > 0) {
                        LogUtil.e("loadConfig failed, retryCnt=$retryCnt")
                        loadConfig(retryCnt - 1, param, callback)
                    } else {
                        h5LogReporter?.let {
                            val data = hashMapOf<String, String>()
                            data["module"] = "attribution"
                            data["msg"] = "FETCH_CONFIG"
                            data["result"] = "failure"
                            data["retry_count"] = (Constants.LOAD_CONFIG_RETRY_COUNT - retryCnt).toString()
                            data["error"] = "an unexpected exception occurred: ${t.message}"
                            it.invoke(data)
                        }
                        // ext falls back to its default here, since there is no HTTP code to pass.
                        callback?.onFailure("request failed: ${t.message}")
                    }
                }
            })
    }

    interface ILoadConfigCallback {
        /**
         * ext carries the retry count on success and the HTTP code under "error" on failure; when
         * omitted, it defaults to an empty HashMap.
         */
        fun onSuccess(response: BaseResponse<UploadConfig>, ext: MutableMap<String, String>? = HashMap())

        fun onFailure(msg: String, ext: MutableMap<String, String>? = HashMap())
    }
}
