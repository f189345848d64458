/*
 * Builds a single signed JSON event for a lite silent push and uploads it on a thread of its own.
 * reportSilentPushLite checks the config switch on the caller's thread, then posts the rest to
 * reportHandler. That task assembles the event, derives the MD5 and Authorization headers from the
 * body string, picks the upload URL and blocks in postRequestWithRetry until the upload ends. The
 * one handler thread is started at object initialisation and shared, so reports run one after
 * another in post order. disableUninstallReport, reportSilentPushLite, getAndroidId and
 * postRequestWithRetry defer to m__m under indices 0 to 3.
 */
package com.landaren.combo.attribution.appsFlyer

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.provider.Settings

import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.support.utils.ApplicationUtils
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.attribution.appsFlyer.utils.AppsFlyerLogUtil
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.LaunchTrace
import com.landaren.combo.tracer.TraceReportWorker
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

object AppsFlyerSilentPushReporter {
    // Set by the hotfix runtime to redirect calls to a patch
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * The thread is started here, so its looper exists when reportHandler is built from it.
     */
    @JvmField
    val reportHandlerThread = HandlerThread("appsFlyerReporter").apply { start() }
    @JvmField
    val reportHandler = Handler(reportHandlerThread.looper)

    const val SDK_APPLICATION_ID = 900012
    const val SDK_APPLICATION_NAME = "adsdk"
    const val SDK_EVENT_ID = 100016
    const val SDK_EVENT_NAME = "SRNReport"
    const val ATTR_UPLOAD_URL_DEV = "https://devlog-upload.example/adsdk/dataUpload"
    const val ATTR_UPLOAD_URL_REL = "https://ad-log-upload.example/adsdk/dataUpload"

    fun disableUninstallReport(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Boolean
        }
        val configCenter = ConfigCenter.prodConfig()
        // Only the exact text "true" disables reporting; a missing key gives null, so reporting
        // stays on.
        return configCenter.config["disable_silent_notify_report"]?.toString() == "true"
    }

    fun reportSilentPushLite(context: Application) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, context)
            return
        }
        if (disableUninstallReport()) return

        reportHandler.post {

            // The launch trace id and Android ID are read when the posted task runs, not when
            // reportSilentPushLite is called.
            val uploadContent = JSONObject().apply {
                put("attributionInfo", JSONObject().apply {
                    put("launch_trace_id", LaunchTrace.getLaunchTraceId())
                    put("pkgname", context.packageName)
                    put("androidid", getAndroidId(context))
                    put("event_name", "event_silent_push_lite")
                })
            }

            val reportEvent = JSONObject().apply {
                put("applicationId", SDK_APPLICATION_ID)
                put("applicationName", SDK_APPLICATION_NAME)
                put("eventId", SDK_EVENT_ID)
                put("eventName", SDK_EVENT_NAME)
                put(
                    "eventTime",
                    (System.currentTimeMillis() / 1000).toString()
                )
                put("msgId", UUID.randomUUID().toString())
                put("uploadContent", uploadContent)
            }

            // The MD5 header and the request body both use this one string.
            val reportEventList = JSONArray().apply {
                put(reportEvent)
            }.toString()

            val reportHeaders = mutableMapOf<String, String>().apply {
                put("cms-signature", "hmac-sha1")
                put("CONTENT-TYPE", "application/json; charset=utf-8")
                put("CONTENT-MD5", MD5Utils.toMD5(reportEventList))
                put("DATE", (System.currentTimeMillis() / 1000).toString())
            }

            val prefix = "POST\n"
            val linkSymbol = "\n"
            // The signed text is "POST" followed by the MD5, content type, date and signature
            // name, one per line with no trailing newline, so changing any of these headers
            // changes the signature.
            val signContent = prefix +
                    reportHeaders["CONTENT-MD5"] + linkSymbol +
                    reportHeaders["CONTENT-TYPE"] + linkSymbol +
                    reportHeaders["DATE"] + linkSymbol +
                    reportHeaders["cms-signature"]

            // This is added after signContent is built, so the Authorization value is not part of
            // the signed text.
            reportHeaders["Authorization"] =
                TraceReportWorker.sha1(signContent, "HMAC_SECRET_PLACEHOLDER")

            val mediaType: MediaType? = "application/json; charset=utf-8".toMediaType()
            val requestBody = RequestBody.create(mediaType, reportEventList)

            // Debug builds take the dev URL and other builds the release URL, and serviceUrl may
            // then rewrite the scheme.
            val uploadUrl =
                serviceUrl(if (ApplicationUtils.isDebug(context)) ATTR_UPLOAD_URL_DEV else ATTR_UPLOAD_URL_REL)

            AppsFlyerLogUtil.d("reportSilentPushLite url: $uploadUrl content: $reportEventList")

            postRequestWithRetry(uploadUrl, reportHeaders, requestBody)
        }
    }

    /**
     * The system property "aerial.service.base", e.g. "http://127.0.0.1:8080/", stands for
     * "https://" in the upload URLs (runs and tests against local stand-in servers); unset, the URL
     * is used as named.
     */
    private fun serviceUrl(url: String): String =
        System.getProperty("aerial.service.base")?.let { url.replaceFirst("https://", it) } ?: url

    @SuppressLint("HardwareIds")
    private fun getAndroidId(context: Context): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return runtimeDirector.invocationDispatch(2, this, context) as String
        }

        // The Settings lookup runs only when DeviceUtils gives null, empty or "Unknown".
        var androidID = DeviceUtils.getAndroidID(context)
        if (androidID.isNullOrEmpty() || androidID == "Unknown") {
            androidID = "Unknown"
            try {
                androidID =
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
            }
        }
        // If the lookup throws, the preset "Unknown" stays, and if Settings returns null, this
        // also yields "Unknown".
        return androidID ?: "Unknown"
    }


    private fun postRequestWithRetry(
        url: String,
        headers: Map<String, String>,
        body: RequestBody,
        maxRetries: Int = 2
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, url, headers, body, maxRetries)
            return
        }
        // A new client is built for each upload, and each of its three timeouts is 5 seconds.
        val client = OkHttpClient.Builder()
            .connectTimeout(
                5L,
                TimeUnit.SECONDS
            )
            .writeTimeout(
                5L,
                TimeUnit.SECONDS
            )
            .readTimeout(
                5L,
                TimeUnit.SECONDS
            )
            .build()

        val request = Request.Builder()
            .url(url)
            .post(body)
            .apply {
                // mutableMapOf keeps insertion order, so Authorization is the last header added.
                headers.forEach { (key, value) -> addHeader(key, value) }
            }
            .build()


        var currentRetry = 0

        // With the default maxRetries of 2, this makes up to three attempts back to back.
        // currentRetry goes 0 to 1 to 2 to 3 on failures, and 3 ends the loop.
        while (currentRetry <= maxRetries) {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        // A non-2xx response is treated as a failed attempt, and use closes the
                        // response either way.
                        throw IOException("Unexpected error ${response.code} ${response.message}")
                    }
                }
                break
            } catch (e: IOException) {
                currentRetry++
                if (currentRetry > maxRetries) {
                    // The error is logged only once, after the final attempt fails.
                    AppsFlyerLogUtil.e("reportSilentPushLite error: ${e.message}")
                }
            }
        }
    }
}
