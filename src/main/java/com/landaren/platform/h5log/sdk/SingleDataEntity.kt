/*
 * Builds one log record and turns it into JSON. Construction stamps the record with the current
 * time and copies device and app fields from optional BaseParams. toJson then serializes the
 * record and merges caller-supplied entries into the result.
 */
package com.landaren.platform.h5log.sdk

import com.google.gson.annotations.Expose
import com.landaren.astrolabe.utils.BaseUtils.mRecordLogTimeDataFormat
import com.google.gson.annotations.SerializedName
import com.landaren.platform.utilities.JsonHelper
import org.json.JSONObject
import java.util.Date

class SingleDataEntity(baseParams: BaseParams?) {
    @Expose
    @SerializedName("tk_code")
    var tkCode = 0

    @Expose
    @SerializedName("tk_message")
    var tkMessage = ""

    /**
     * tk_time and tk_timestamp each create their own Date, so the formatted text and the
     * millisecond value can differ slightly.
     */
    @Expose
    @SerializedName("tk_time")
    var tkTime: String? = mRecordLogTimeDataFormat.format(Date())

    @Expose
    @SerializedName("tk_timestamp")
    var tkTimeStamp: Long? = Date().time

    @Expose
    @SerializedName("client_type")
    var clientType: String? = null

    @Expose
    @SerializedName("sys_version")
    var sysVersion: String? = null

    @Expose
    @SerializedName("device_id")
    val deviceId: String?

    @Expose
    @SerializedName("device_fp")
    val deviceFp: String?

    @Expose
    @SerializedName("device_model")
    val deviceModel: String?

    @Expose
    @SerializedName("device_name")
    val deviceName: String?

    @Expose
    @SerializedName("bundle_id")
    val bundleId: String?

    @Expose
    @SerializedName("app_id")
    val appId: String?

    @Expose
    @SerializedName("app_version")
    val appVersion: String?

    @Expose
    @SerializedName("game_biz")
    val gameBiz: String?

    @Expose
    @SerializedName("sdk_env")
    val sdkEnv: String?

    @Expose
    @SerializedName("sdk_version")
    val sdkVersion: String?

    init {
        // A null baseParams leaves every one of these fields null, and bundle_id is filled from
        // packageName.
        clientType = baseParams?.clientType
        sysVersion = baseParams?.sysVersion
        deviceId = baseParams?.deviceId
        deviceFp = baseParams?.deviceFp
        deviceModel = baseParams?.deviceModel
        deviceName = baseParams?.deviceName
        bundleId = baseParams?.packageName
        appId = baseParams?.appId
        appVersion = baseParams?.appVersion
        gameBiz = baseParams?.gameBiz
        sdkEnv = baseParams?.sdkEnv
        sdkVersion = baseParams?.sdkVersion
    }

    /**
     * Extra entries replace any serialized field with the same key. putOpt skips entries whose
     * value is null, so such an entry neither adds nor clears a key.
     */
    fun toJson(data: Map<String, Any?>?): String {
        // Parses the serialized record back into a JSONObject so the extra entries can be merged
        // before the final string is produced.
        val jsonObject = JSONObject(JsonHelper.toJSONString(this))
        data?.forEach {
            jsonObject.putOpt(it.key, it.value)
        }
        return jsonObject.toString()
    }
}
