/*
 * Conversion helpers that fall back to a default, an empty map or 0 for the inputs they expect to
 * fail, plus a manifest meta-data lookup of the SDK version.
 */
package com.torvinor.framework.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * 框架使用的基础工具类
 */
object FrameworkTools {
    fun stringToBoolSafely(value: String?, defaultValue: Boolean): Boolean {
        var returnValue = defaultValue
        if (TextUtils.isEmpty(value)) {
            return returnValue
        }
        try {
            // parseBoolean never throws: only "true" in any case gives true, so "yes" returns
            // false, not defaultValue.
            returnValue = java.lang.Boolean.parseBoolean(value)
        } catch (e: Exception) {
            ComboLog.w("string to bool error", e)
        }
        return returnValue
    }

    fun stringToIntSafely(value: String?, defaultValue: Int): Int {
        var returnValue = defaultValue
        if (TextUtils.isEmpty(value)) {
            return returnValue
        }
        try {
            // Whitespace, decimals or values past Int range, such as "3000000000", are logged and
            // keep defaultValue.
            returnValue = java.lang.Integer.parseInt(value)
        } catch (e: Exception) {
            ComboLog.w("string to int error", e)
        }

        return returnValue
    }

    /**
     * JSON字符串转HashMap
     */
    fun jsonToMapSafety(params: String?): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        try {
            val jsonObject = JSONObject(params)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Nested objects and arrays stay JSONObject/JSONArray, and JSON null becomes
                // JSONObject.NULL; a parse failure leaves the map empty.
                map[key] = jsonObject.opt(key)
            }
        } catch (e: JSONException) {
            ComboLog.w("jsonToMapSafety error!", e)
        }
        return map
    }


    /**
     * 获取SDK版本
     */
    fun getSdkVersion(
        context: Context = SDKConfig.getInstance().activity,
        defaultVersion: String = "1.0.0"
    ): String {
        try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            // A missing meta-data bundle or COMBO_SDK_VERSION entry, or an unknown package, gives
            // defaultVersion.
            return applicationInfo.metaData?.getString("COMBO_SDK_VERSION", defaultVersion) ?: defaultVersion
        } catch (e: PackageManager.NameNotFoundException) {

        }
        return defaultVersion
    }

    /**
     * 获取Map中对应key的值并转为 int 类型，key 不存在时返回0
     */
    private fun getMapIntValueSafety(params: Map<String, Any?>?, key: String): Int {
        if (params != null) {
            val value = params[key]
            if (value != null) {
                val strValue = value.toString()
                // The value is converted through its text, so 7 and "7" both give 7; absent
                // params, key or value give 0.
                return strValue.toInt()
            }
        }
        return 0
    }
}
