/*
 * Decides whether a config key is enabled for this device: the key must exist in
 * DrmManager.config, no blackList entry may match, and some whiteList entry must match. Each entry
 * is a map whose every key is compared with ClientData.get, so conditions inside an entry are
 * ANDed and entries are ORed. An empty entry matches every device.
 */
package com.torvinor.framework.drm.impl

import com.torvinor.framework.drm.DrmManager
import com.torvinor.framework.utils.ComboLog
import kotlin.math.abs

class LogicProcessor {
    /**
     * Hashes the device id in base 256, reducing mod divider after each char so factor stays under
     * 195047 and factor*256 fits in an Int. For example, "ab" gives 97, then 97*256+98 = 24930.
     */
    private fun convertDeviceIdToInt(): Int {
        var factor = 0
        try {
            val deviceId: CharSequence = DrmManager.clientData.get("deviceId")
            for (i in 0 until deviceId.length) {
                factor = factor * 256 + deviceId[i].code
                factor = (factor % divider).toInt()
            }

        } catch (e: Throwable) {
            ComboLog.e("convertDeviceIdToInt ex")
        }
        ComboLog.i("DrmManager:factor = " + Math.abs(factor % 1000))
        return factor
    }

    fun isGray(key: String): Boolean {
        return DrmManager.config.containsKey(key) && !onBlackList(key) && onWhiteList(key)
    }

    private fun onBlackList(drmKey: String): Boolean {
        val config: Map<String, Any> = DrmManager.config[drmKey] as Map<String, Any>
        val blackList: List<*>? = config["blackList"] as List<*>?
        if (blackList != null) for (u in blackList) {
            if (u !is Map<*, *>) continue
            var flag = true
            for (v in u.keys) if (flag && DrmManager.clientData
                    .get(v as String) == u[v]
                ) continue else flag = false
            if (flag) {
                ComboLog.i("DrmManager:Device onBlackList")
                return true
            }
        }
        return false
    }

    private fun onWhiteList(drmKey: String): Boolean {
        val config: Map<String, Any> = DrmManager.config[drmKey] as Map<String, Any>
        val whiteList: List<*>? = config["whiteList"] as List<*>?
        if (whiteList != null) for (u in whiteList) {
            if (u !is Map<*, *>) continue
            var flag = true
            for (v in u.keys) {
                // thousandRate passes when it exceeds the device bucket abs(hash % 1000), so 950.0
                // accepts bucket 930. The value must be a Double or the cast throws.
                if ("thousandRate" == v) {
                    if (flag && (u[v] as Double) > abs(convertDeviceIdToInt() % 1000)) continue
                    flag = false
                } else if (flag && DrmManager.clientData.get(v as String) == u[v]) continue else flag = false
            }
            if (flag) return true
        }
        return false
    }

    private val divider: Long = 195047
}
