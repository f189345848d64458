/*
 * Keeps one process-wide login lifecycle id: init builds a fresh one, set replaces it with a given
 * value, and reset empties it.
 */
package com.landaren.platform.utilities

import java.util.UUID

object LifecycleIdHelper {

    enum class AREA {
        CN,
        OS
    }

    private var loginLifecycleId = ""

    fun getLoginLifecycleId(): String {
        return loginLifecycleId
    }

    fun initLoginLifecycleId(area: AREA, deviceId: String) {
        loginLifecycleId = generateLifecycleId(area, deviceId)
    }

    fun reset() {
        loginLifecycleId = ""
    }

    fun setLoginLifecycleId(lifecycleId: String) {
        loginLifecycleId = lifecycleId
    }

    /**
     * 根据区服生成
     */
    private fun generateLifecycleId(area: AREA, deviceId: String): String {
        val areaName = if (area == AREA.CN) "acn" else "aos"
        val sessionUUID = UUID.randomUUID().toString()

        val timestamp = System.currentTimeMillis()

        // For CN, millis 1234567890123 and device "abc", this gives "acn1234567890123abc00000"
        // plus the UUID's first 8 characters.
        return areaName + timestamp + trim8(deviceId) + trim8(sessionUUID)
    }

    /**
     * Forces exactly 8 characters: null gives "00000000", longer strings are cut, and shorter ones
     * are right-padded with zeros.
     */
    internal fun trim8(str: String?): String {
        if (str == null) return "00000000"

        return when (str.length) {
            8 -> return str
            in 9..Int.MAX_VALUE -> {
                str.substring(0, 8)
            }
            else -> {
                str + "0".repeat(8 - str.length)
            }
        }
    }
}
