/*
 * Sends the two fingerprint requests: a GET for the extension property names and a POST that
 * exchanges device, seed and extension data for a fingerprint. The POST is built and sent on a new
 * thread, and its result is posted back to the main looper, so the caller's callback runs on the
 * main thread.
 */
package com.landaren.platform.sdk.devicefp

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.landaren.platform.sdk.devicefp.bean.ConfigInfo
import org.json.JSONObject

/**
 * @description:
 *   指纹服务
 */
object FingerprintService {

    var PACKAGE_SDK_VERSION = ""

    /**
     * 获取配置列表
     */
    fun loadPropertiesList(
        host: String,
        platform: String,
        appName: String,
        callback: NetEngine.CommonCallback<ConfigInfo>
    ) {
        // platform and app_name go into the query string as given.
        val url = "${host}/device-fp/api/getExtList?platform=${platform}&app_name=${appName}"
        NetEngine.beginGetRequest(
            url,
            "",
            callback,
            LoadPropertiesListConverter(),
        )
    }

    /**
     * 获取指纹
     */
    fun fetchFingerprint(
        context: Context,
        host: String,
        deviceId: String,
        sourceDeviceId: String?,
        devicefp: String,
        seedId: String,
        seedTime: String,
        platform: String,
        appName: String,
        extProperties: ArrayList<String>,
        requireParams: CommonRequiredParams,
        uniqueIdentifierType: String,
        callback: NetEngine.CommonCallback<String>
    ) {
        val handler = Handler(Looper.getMainLooper())
        // The POST is synchronous, so it runs on this thread, and extension processing runs here
        // too. The main-looper handler made above carries both outcomes back.
        Thread {
            val ext_fields = requireParams.processExtensionParams(context, extProperties)

            val jsonObject = JSONObject()
            jsonObject.put("device_id", deviceId)
            jsonObject.put("seed_id", seedId)
            jsonObject.put("seed_time", seedTime)
            jsonObject.put("platform", platform)
            jsonObject.put("device_fp", devicefp)
            jsonObject.put("app_name", appName)
            // ext_fields is sent as the JSON text of the values, which makes it a string in the
            // body rather than a nested object.
            jsonObject.put("ext_fields", JSONObject(ext_fields).toString())

            // The source device id is added only when it is non-empty, under a key picked by
            // uniqueIdentifierType "os" or "cn". Any other type adds nothing.
            if (!sourceDeviceId.isNullOrEmpty()) {
                if (uniqueIdentifierType == "os") {
                    jsonObject.put("hoyolab_device_id", sourceDeviceId)
                } else if (uniqueIdentifierType == "cn") {
                    jsonObject.put("bbs_device_id", sourceDeviceId)
                }
            }

            EventReport.logger?.log("get_fp_start", "", jsonObject.toString())

            NetEngine.syncPostRequest(
                "${host}/device-fp/api/getFp",
                jsonObject,
                object : NetEngine.CommonCallback<String> {
                    override fun onSuccess(responseBody: String) {
                        handler.post { callback.onSuccess(responseBody) }
                    }

                    override fun onFailure(exception: Exception) {
                        handler.post { callback.onFailure(exception) }
                    }
                },
                object : NetEngine.IConverter<JSONObject, String> {
                    override fun requestToString(request: JSONObject): String {
                        return request.toString()
                    }

                    // Only device_fp is taken from the reply. When it is absent, optString returns
                    // an empty string, which the caller logs as a failure.
                    override fun stringToResponse(response: String): String {
                        return JSONObject(response).optString("device_fp")
                    }
                }
            )
        }.start()
    }
}
