/*
 * Turns one event map into a JSON string, adding fixed device, app and time fields read from
 * Device and BaseUtils at call time.
 */
package com.landaren.astrolabe.monitor.monitor

import android.util.Log

import com.landaren.astrolabe.utils.BaseUtils
import com.landaren.astrolabe.utils.Device

import java.util.Date

import org.json.JSONObject

/**
 * Description   : 监控实体数据处理
 */

class MonitorEntity {
    fun toJson(data: Map<String, Any?>?): String {
        try {
            //  生成固定字段的值
            val common = HashMap<String, Any?>()
            common[KEY_KIBANA_CLIENT_TYPE] = Device.clientType
            common[KEY_KIBANA_OS_VERSION] = Device.osVersion
            common[KEY_KIBANA_DEVICE_ID] = Device.deviceId
            common[KEY_KIBANA_DEVICE_MODEL] = Device.deviceModel
            common[KEY_KIBANA_DEVICE_BRAND] = Device.deviceBrand
            common[KEY_KIBANA_DEVICE_MANUFACTURER] = Device.deviceManufacturer
            common[KEY_KIBANA_PACKAGE_NAME] = Device.App.packageName
            common[KEY_KIBANA_PACKAGE_VERSION_NAME] = Device.App.appVersionName
            // The two time fields are formatted from separate Date instances, so they can differ
            // by a few milliseconds.
            common[KEY_KIBANA_TIME_STAMP] =
                BaseUtils.mTimestampDataFormat.format(Date())
            common[KEY_KIBANA_RECORD_LOG_TIME] =
                BaseUtils.mRecordLogTimeDataFormat.format(Date())
            //写入数据
            val contentObj = JSONObject(common)
            if (data != null) {
                for ((key, value) in data) {
                    // Caller entries replace common fields with the same key, and putOpt skips
                    // null values, so a null either leaves the key out or keeps the common value.
                    contentObj.putOpt(key, value)
                }
            }
            return contentObj.toString()
        } catch (e: Exception) {
            Log.e(TAG, "MonitorEntity to json error", e)
        }
        // Any failure yields empty text, which reportReal skips because its length is zero.
        return ""
    }

    companion object {
        private val TAG = "MonitorEntity"
    }
}
