/*
 * Builds the common headers, signature and JSON body for account requests. setEnv and setAutoTest
 * change shared state that later getHeader and createSign calls read, so they affect only requests
 * built after them. Serialisation failures are logged and give empty strings instead of
 * exceptions.
 */
package com.landaren.platform.account.sdk.network

import com.google.gson.Gson
import com.landaren.platform.account.sdk.PorteEnv
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.risk.RiskManager
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import com.landaren.platform.utilities.md5
import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

internal object RequestUtils {

    private const val SALT_PROD = "YOUR_PROD_SALT"
    private const val SALT_DEV = "YOUR_DEV_SALT"
    private var autoTest: Boolean = false

    /**
     * Stays the dev salt until setEnv is called.
     */
    private var salt = SALT_DEV
    private val randomRange = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"
    /**
     * Pool for the six-character random part of each signature.
     */
    private var dictChars = mutableListOf<Char>().also { charList ->
        randomRange.forEach {
            charList.add(it)
        }
    }

    fun setEnv(env: PorteEnv) {
        // UE and DEV use the dev salt; PRE, SANDBOX and PRODUCT use the prod salt.
        salt = when (env) {
            PorteEnv.UE, PorteEnv.DEV -> SALT_DEV
            PorteEnv.PRE, PorteEnv.SANDBOX, PorteEnv.PRODUCT -> SALT_PROD
        }
    }

    fun setAutoTest(enable: Boolean) {
        autoTest = enable
    }

    /**
     * Free-text values are URL-encoded as UTF-8 so header values stay ASCII; client type, device
     * ID and lifecycle ID are sent as they are.
     */
    fun getHeader(): Map<String, String> {
        val map = mutableMapOf(
            "x-rpc-app_id" to URLEncoder.encode(PorteInfo.appId, "utf-8"),
            "x-rpc-client_type" to PorteInfo.clientType,
            "x-rpc-device_id" to PorteInfo.deviceID,
            "x-rpc-device_fp" to URLEncoder.encode(RiskManager.getDeviceFp(), "utf-8"),
            "x-rpc-device_name" to URLEncoder.encode(PorteInfo.deviceName, "utf-8"),
            "x-rpc-device_model" to URLEncoder.encode(PorteInfo.deviceModel, "utf-8"),
            "x-rpc-sys_version" to URLEncoder.encode(PorteInfo.deviceOs, "utf-8"),
            "x-rpc-game_biz" to URLEncoder.encode(PorteInfo.gameBiz, "utf-8"),
            "x-rpc-app_version" to URLEncoder.encode(PorteInfo.appVersion, "utf-8"),
            "x-rpc-sdk_version" to "2.25.0",
            "x-rpc-lifecycle_id" to PorteInfo.lifecycleId,
            "x-rpc-account_version" to "2.25.0"
        )
        if (autoTest) {
            map["x-rpc-auto_test"] = "true"
        }
        // Returns a read-only copy, so callers cannot alter the map.
        return map.toMap()
    }

    fun createSign(params: Map<String, Any?>): String {
        var result = ""
        try {
            // Whole seconds, e.g. 1234567890123 ms gives "1234567890".
            val time = (System.currentTimeMillis() / 1000).toString()
            val builder = StringBuilder()
            repeat(6) {
                builder.append(dictChars.random())
            }
            val randomString = builder.toString()
            val paramsJson = Gson().toJson(params)
            // The q part is left empty; the hash covers salt, time, random string and body JSON.
            val sign = "salt=$salt&t=$time&r=$randomString&b=$paramsJson&q="
            val md5 = sign.md5()
            // Result has the form time,random,md5, e.g. "1234567890,aB3xY9," followed by the md5
            // result; on any exception it stays empty.
            result = "$time,$randomString,$md5"
        } catch (e: java.lang.Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
        }
        return result
    }

    fun createBody(params: Map<String, Any?>): RequestBody {
        val json = try {
            Gson().toJson(params)
        } catch (e: java.lang.Exception) {
            // A failed serialisation sends an empty body rather than throwing.
            PorteLogUtils.reportWarning(e.stackTraceToString())
            ""
        }
        return json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    fun createBody(paramsJson: String?): RequestBody {
        // A null string also becomes an empty JSON-typed body.
        return (paramsJson ?: "").toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }
}
