/*
 * Decides whether the installed app with package MYS_PACKAGE_NAME is recent enough. It reads that
 * app's versionName from PackageManager and compares it with the prod config key
 * mys_auth_support_version, or with the built-in "2.44" when that key is absent or empty. A
 * missing package or any lookup error counts as unsupported.
 */
package com.landaren.combo.utils

import android.content.Context

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.config.ConfigCenter

object APKHelper {

    val MYS_PACKAGE_NAME = "com.landaren.hyperion"
    private const val MYS_SUPPORT_VERSION = "2.44"
    var cachedMYSVersion = ""
        private set

    fun isMYSSupported(context: Context): Boolean {


        val installedVersion = getMYSInstalledVersion(context)
        if (installedVersion.isEmpty()) {
            return false
        }

        // Versions compare numerically, component by component.
        return compareVersions(installedVersion, getMYSSupportVersion()) >= 0
    }

    private fun getMYSInstalledVersion(context: Context): String {


        return try {
            val info = context.packageManager.getPackageInfo(MYS_PACKAGE_NAME, 0)
            // Stored before returning, so cachedMYSVersion holds the last version read ("" for a
            // null versionName); after an exception it keeps its earlier value.
            cachedMYSVersion = info.versionName ?: ""
            cachedMYSVersion
        } catch (ex: Exception) {
            LogUtils.w("getMYSVersion", ex)
            ""
        }
    }

    private fun compareVersions(a: String, b: String): Int {
        val pa = a.split(".")
        val pb = b.split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            // Each part keeps only its leading digits, and missing or non-numeric parts count as
            // 0. For example, "2.44.1" against "2.44" gives 1 > 0, so the result is positive,
            // while "2.5" against "2.44" is negative since 5 < 44.
            val x = pa.getOrNull(i)?.trim()?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            val y = pb.getOrNull(i)?.trim()?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    fun getMYSSupportVersion(): String {


        val version = ConfigCenter.prodConfig().config["mys_auth_support_version"]?.toString()
        return if (version.isNullOrEmpty()) {
            MYS_SUPPORT_VERSION
        } else {
            version
        }
    }
}
