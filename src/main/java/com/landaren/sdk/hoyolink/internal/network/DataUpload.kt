/*
 * Sends one signed app-launch report per call to an endpoint chosen by the current area, off the
 * caller's thread. reportAppLaunch builds a one-element JSON array and serializes it once. It
 * hashes that exact body with md5, signs method, hash, content type, date and signature type with
 * the HMAC in sha1, and posts it through the shared report client. The only state kept between
 * calls is the process-wide lifecycleId.
 */
package com.landaren.sdk.hoyolink.internal.network

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.util.Log
import com.landaren.sdk.hoyolink.const_.Area
import com.landaren.sdk.hoyolink.const_.LaunchType
import com.landaren.sdk.hoyolink.internal.HoYoLinkConfig
import com.landaren.sdk.hoyolink.internal.config.HoYoLinkInnerEnv
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 数据上报
 */
internal object DataUpload {

    private const val SECRET_KEY = "YOUR_SECRET_KEY"   //加签secret_key

    /**
     * Created once, when the object is first used, and put in every report of this process, so all
     * reports from one run share the same id.
     */
    private val lifecycleId = UUID.randomUUID().toString()

    /**
     * 上报打开app的事件日志
     * @param activity 宿主activity
     * @param launchType
     * @param uriString 打开方式为url时传递的uri
     */
    @SuppressLint("CheckResult")
    fun reportAppLaunch(activity: Activity, launchType: LaunchType, uriString: String){
        // Any area other than MAINLAND or OVERSEA returns before anything is built, so no report
        // is sent.
        val sdkEnv = when(HoYoLinkConfig.currentArea){
            Area.MAINLAND ->  HoYoLinkInnerEnv.PROD.envHost
            Area.OVERSEA ->  HoYoLinkInnerEnv.PROD_OS.envHost
            else -> return
        }
        // The system property "hoyolink.service.base", e.g. "http://127.0.0.1:8080/", stands for
        // "https://" in the upload URL (runs and tests reach the stand-in server through it).
        .let { url -> System.getProperty("hoyolink.service.base")?.let { url.replaceFirst("https://", it) } ?: url }
        CompositeDisposable().add(
            Observable.create<Response> {
                val eventDataJson = JSONObject().apply {
                    put("stage", 1)
                    put("lifecycle_id", lifecycleId)
                    put("url", uriString)
                    // The when must cover every LaunchType, so adding a constant to that enum
                    // fails to compile until a type string is chosen for it.
                    put("type", when(launchType){
                        LaunchType.ON_CREATE -> "start"
                        LaunchType.NEW_INTENT -> "open"
                    })
                }
                val logInfoData = JSONObject().apply {
                    put("actionId", "1035")
                    // The clock is read separately for logTime, eventTimeMs, eventTime and DATE.
                    // These are seconds as a number, milliseconds as a string, and seconds as
                    // strings, so the values can differ by a tick.
                    put("logTime", System.currentTimeMillis() / 1000)
                    put("cBody", eventDataJson.toString())
                }
                val deviceInfoData = JSONObject().apply {
                    put("bundleId", activity.packageName)
                    put("platform", "android")
                    put("systemInfo", Build.VERSION.SDK_INT.toString())
                    put("deviceModel", Build.MODEL)
                }
                val versionInfoData = JSONObject().apply {
                    put("sdkVersion", "1.0.0")
                    put("logVersion", "1.0.0")
                }
                val uploadContentData = JSONObject().apply {
                    put("logInfo", logInfoData)
                    put("deviceInfo", deviceInfoData)
                    put("versionInfo", versionInfoData)
                    put("eventTimeMs", System.currentTimeMillis().toString())
                }
                val payloadData = JSONObject().apply {
                    put("eventTime", (System.currentTimeMillis() / 1000).toString())
                    put("eventId", 100004)
                    put("eventName","ClientReport")
                    put("applicationId",900018)
                    put("applicationName","hoyolink")
                    put("uploadContent", uploadContentData)
                }
                val payloadArray = JSONArray().apply {
                    put(payloadData)
                }
                // The same string is hashed and sent as the body, so CONTENT-MD5 matches the
                // posted bytes; changing the body after this point breaks that match.
                val payloadString = payloadArray.toString()
                val md5string = md5(payloadString)
                val headers = mutableMapOf(
                    "cms-signature" to "hmac-sha1",
                    "CONTENT-TYPE" to "application/json; charset=utf-8",
                    "CONTENT-MD5" to md5string,
                    "DATE" to (System.currentTimeMillis() / 1000).toString()
                )
                //POST 实体 HTTP DATE HTTP HEADER
                val secWord = "POST\n${headers["CONTENT-MD5"]}\n${headers["CONTENT-TYPE"]}\n${headers["DATE"]}\n${headers["cms-signature"]}"
                // Authorization is the hex HMAC of the signing string above. If sha1 fails it is
                // an empty string and the request is still sent.
                headers["Authorization"] = sha1(secWord)
                val request = Request.Builder()
                    .url(sdkEnv)
                    .post(payloadString.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
                headers.forEach {
                    request.addHeader(it.key, it.value)
                }
                // The Response is emitted and closed by the subscriber; onComplete is not called, so only
                // onNext or onError fires.
                it.onNext(
                    NetRequestClient.dataReportClient.newCall(request.build()).execute()
                )
            }.subscribeOn(Schedulers.io()).subscribe ({
                // No observeOn is set, so the callbacks run on the IO thread. The response is
                // closed here after logging to release its connection.
                Log.i("HoYoLink", "data upload response:$it")
                it.close()
            },{
                Log.w("HoYoLink", "data upload error:$it")
            })
        )
    }

    /**
     * Returns the hex MD5 of the UTF-8 bytes of str; %02x writes each byte as two lowercase hex
     * digits, so the result is always 32 characters.
     */
    private fun md5(str: String): String
    {
        val md5 = MessageDigest.getInstance("MD5")
        return md5.digest(str.toByteArray()).joinToString("") { byte -> "%02x".format(byte) }
    }

    /**
     * Computes HMAC-SHA1 of data's UTF-8 bytes keyed with SECRET_KEY and returns it as hex. It
     * returns an empty string when the algorithm is unavailable or the key is rejected.
     */
    private fun sha1(data: String): String
    {
        try {
            val signingKey = SecretKeySpec(
                SECRET_KEY.toByteArray(),
                "HmacSHA1"
            )
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
            val rawHmac = mac.doFinal(data.toByteArray())
            return byte2hex(rawHmac)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Masks each byte to 0..255 and pads single digits, so -5 becomes "fb" and 10 becomes "0a"; a
     * null array gives an empty string.
     */
    private fun byte2hex(b: ByteArray?): String {
        val sb = StringBuilder()
        var stmp: String
        var n = 0
        while (b != null && n < b.size) {
            stmp = (b[n].toInt() and 0xFF).toString(16)
            sb.append(if (stmp.length == 1) "0$stmp" else stmp)
            n++
        }
        return sb.toString().lowercase(Locale.ROOT)
    }
}
