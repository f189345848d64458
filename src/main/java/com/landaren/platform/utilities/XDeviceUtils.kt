package com.landaren.platform.utilities

import android.content.Context
import android.os.Build
import android.text.TextUtils

object XDeviceUtils {

    /**
     * System properties that hold the version of a maker's own system layer, read in this order.
     */
    private val OS_VERSION_KEYS = listOf(
        "ro.build.version.magic",
        "ro.build.version.emui",
        "ro.miui.ui.version.name",
        "ro.build.version.opporom",
        "ro.vivo.os.version",
        "ro.build.version.oneui"
    )

    fun getDeviceManufacturer(): String =
        if (TextUtils.isEmpty(Build.MANUFACTURER)) "Unknown" else Build.MANUFACTURER

    /**
     * The maker's system version from the first property that is set, else the build's display id.
     */
    fun getManufacturerOSVersion(context: Context): String {
        OS_VERSION_KEYS.forEach { key ->
            val value = getSystemProperty(key)
            if (!value.isNullOrEmpty()) {
                return value
            }
        }
        return Build.DISPLAY ?: ""
    }

    private fun getSystemProperty(key: String): String? = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, key) as String?
    } catch (e: Throwable) {
        null
    }
}
