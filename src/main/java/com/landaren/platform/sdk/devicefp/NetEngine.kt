/*
 * Sends JSON HTTP calls through one lazily built OkHttpClient. Each method turns the caller's
 * params into a string with an IConverter and sends it. On HTTP 200 it parses the body as a JSON
 * object and passes only its "data" field through the converter to CommonCallback.onSuccess. A
 * transport error, a non-200 code, a missing body or a parse/convert exception goes to onFailure
 * instead. syncPostRequest blocks the calling thread, while the begin* methods enqueue and call
 * back on OkHttp's dispatcher thread.
 */
package com.landaren.platform.sdk.devicefp

import android.util.Log
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject

object NetEngine {

    /**
     * The logging interceptor reads this on every message, so setEnv takes effect even after the
     * client exists. Null (never set) counts as non-release, so logging stays on.
     */
    private var netEnv: Env? = null

    fun setEnv(env: Env) {
        netEnv = env
    }

    /**
     * Built on first use and shared by every request. Read and write time out after 30 s; the
     * connect timeout keeps OkHttp's default.
     */
    private val client: OkHttpClient by lazy {
        val httpLoggingInterceptor = HttpLoggingInterceptor { message ->
            if (netEnv == Env.RELEASE || netEnv == Env.RELEASE_OS) {
                // 线上忽略请求日志
                return@HttpLoggingInterceptor
            }
            Log.d("fingerprint", message)
        }
        // BODY level logs the headers and the full request and response bodies.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        val builder = OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(httpLoggingInterceptor)

        builder.build()
    }

    /**
     * stringToResponse receives only the "data" field's text, not the whole response body.
     */
    interface IConverter<T, R> {
        fun requestToString(request: T): String
        fun stringToResponse(response: String): R
    }

    interface CommonCallback<T> {
        fun onSuccess(response: T)
        fun onFailure(exception: Exception)
    }

    /**
     * Subclasses only implement onSuccess; failures are printed to stderr.
     */
    abstract class DefaultCommonCallback<T> : CommonCallback<T> {
        override fun onFailure(exception: Exception) {
            exception.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun <T, R> syncPostRequest(
        urlPath: String,
        requestParams: T,
        callback: CommonCallback<R>,
        converter: IConverter<T, R>
    ) {
        // Runs on the caller's thread before any network work, and nothing here catches an
        // exception from the converter.
        val paramString = converter.requestToString(requestParams)
        // Built without a media type, so the Content-Type header added below is the one sent.
        val body = paramString.toRequestBody()
        val request = Request.Builder()
            .url(serviceUrl(urlPath))
            .addHeader("Content-Type", "application/json")
            .post(body)
            .build()

        val response: Response
        try {
            // Blocks until the response arrives. Any exception, a timeout included, goes to
            // onFailure and ends the call.
            response = client.newCall(request).execute()
        } catch (e: Exception) {
            callback.onFailure(e)
            return
        }

        // Appears only in the non-200 message, as "null" when the header is absent.
        val traceId = response.headers["x-trace-id"]

        // Only exactly 200 counts as success, so 201 or 204 also go to onFailure.
        if (response.code != 200) {
            // The body is never read on this path, so closing the response frees the connection.
            response.close()
            callback.onFailure(IOException("http request id:" + traceId + " url:" + request.url + " has response code :" + response.code))
            return
        }
        val responseBody = response.body
        // string() reads and closes the body.
        val bodyString = responseBody?.string()
        if (bodyString == null) {
            callback.onFailure(IOException("http request " + request.url + " has response code :" + response.code))
            return
        }
        try {
            val jsonObject = JSONObject(bodyString)
            // A missing "data" key yields "" rather than a failure, so the converter must cope
            // with empty input. A non-string value such as an object arrives as its JSON text.
            val data = jsonObject.optString("data")
            // An exception thrown by the converter or by onSuccess itself is caught below and
            // reported to onFailure.
            callback.onSuccess(converter.stringToResponse(data))
        } catch (e: Exception) {
            callback.onFailure(e)
        }
    }

    /**
     * Runs the same steps as syncPostRequest without blocking. The converter runs on the caller's
     * thread.
     */
    fun <T, R> beginPostRequest(
        urlPath: String,
        requestParams: T,
        callback: CommonCallback<R>,
        converter: IConverter<T, R>
    ) {
        val paramString = converter.requestToString(requestParams)
        val body = paramString.toRequestBody()
        val request = Request.Builder()
            .url(serviceUrl(urlPath))
            .addHeader("Content-Type", "application/json")
            .post(body)
            .build()

        realCall(request, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            // Checks the response the same way syncPostRequest does, but the non-200 message has
            // no trace id.
            override fun onResponse(call: Call, response: Response) {
                if (response.code != 200) {
                    response.close()
                    callback.onFailure(IOException("http request " + request.url + " has response code :" + response.code))
                    return
                }
                val body = response.body
                val bodyString = body?.string()
                if (bodyString == null) {
                    callback.onFailure(IOException("http request " + request.url + " has response code :" + response.code))
                    return
                }
                try {
                    val jsonObject = JSONObject(bodyString)
                    val data = jsonObject.optString("data")

                    callback.onSuccess(converter.stringToResponse(data))
                } catch (e: Exception) {
                    callback.onFailure(e)
                }
            }
        })
    }

    /**
     * Sends a GET to urlPath as given, with no body or query string. Only
     * converter.stringToResponse is used, on the "data" field.
     */
    fun <T, R> beginGetRequest(
        urlPath: String,
        requestParams: T,
        callback: CommonCallback<R>,
        converter: IConverter<T, R>
    ) {
        val request = Request.Builder()
            .url(serviceUrl(urlPath))
            .get()
            .addHeader("Content-Type", "application/json")
            .build()

        realCall(request, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code != 200) {
                    response.close()
                    callback.onFailure(IOException("http request " + request.url + " has response code :" + response.code))
                    return
                }
                val body = response.body
                val bodyString = body?.string()
                if (bodyString == null) {
                    callback.onFailure(IOException("http request " + request.url + " has response code :" + response.code))
                    return
                }
                try {
                    val jsonObject = JSONObject(bodyString)
                    val data = jsonObject.optString("data")

                    callback.onSuccess(converter.stringToResponse(data))
                } catch (e: Exception) {
                    callback.onFailure(e)
                }
            }
        })
    }

    /**
     * The system property "devicefp.service.base", e.g. "http://127.0.0.1:8080/", stands for
     * "https://" in the hosts' URLs (runs and tests against local stand-in servers); unset, the
     * URLs are used as named.
     */
    private fun serviceUrl(url: String): String =
        System.getProperty("devicefp.service.base")?.let { url.replaceFirst("https://", it) } ?: url

    /**
     * enqueue returns at once; OkHttp then calls exactly one of the callback's methods on its
     * dispatcher thread.
     */
    private fun realCall(request: Request, callback: Callback) {
        val call = client.newCall(request)
        call.enqueue(callback) // 异步请求
    }
}
