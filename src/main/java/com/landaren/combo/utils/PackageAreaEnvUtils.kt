/*
 * Maps the app's combo_sdk_area string resource, looked up by name in its own package, to a
 * default config environment number. "cn" gives 0, while "os", any other value or a missing
 * resource gives 2.
 */
package com.landaren.combo.utils

import android.content.Context

object PackageAreaEnvUtils {

    private const val PACKAGE_AREA_CN = "cn"
    private const val PACKAGE_AREA_OS = "os"

    private const val DEFAULT_CN_ENV = 0
    private const val DEFAULT_OS_ENV = 2

    fun getPackageArea(context: Context): String? {

        return try {
            // getIdentifier returns 0 when no such resource exists, and getString(0) then throws,
            // which the catch turns into null.
            val areaId =
                context.resources.getIdentifier(
                    "combo_sdk_area",
                    "string",
                    context.packageName.toString()
                )
            context.resources.getString(areaId)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * 根据不同的渠道包集合生产环境
     */
    fun getDefaultConfigEnv(context: Context): Int {

        return when (getPackageArea(context)) {
            PACKAGE_AREA_CN -> DEFAULT_CN_ENV
            PACKAGE_AREA_OS -> DEFAULT_OS_ENV
            else -> DEFAULT_OS_ENV
        }
    }
}
