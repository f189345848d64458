package com.landaren.astrolabe.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.StatFs
import android.provider.Settings
import java.io.File
import java.util.UUID

/**
 * Device and app facts attached to every APM event. init must run first; before it the values
 * that need a context are empty.
 */
object Device {

    private const val SP_NAME = "astrolabe"
    private const val KEY_DEVICE_ID = "device_id"

    private var app: Application? = null

    fun init(app: Application) {
        this.app = app
    }

    /** 2 is the Android client type of the SDK's reports. */
    const val clientType = "2"

    val deviceModel: String get() = Build.MODEL ?: ""

    val deviceBrand: String get() = Build.BRAND ?: ""

    val deviceManufacturer: String get() = Build.MANUFACTURER ?: ""

    val osVersion: String get() = Build.VERSION.RELEASE ?: ""

    val romName: String get() = Build.DISPLAY ?: ""

    fun getApiLevel(): Int = Build.VERSION.SDK_INT

    fun getCpuArch(): String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""

    fun isRoot(): Boolean {
        return listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
            .any { File(it).exists() }
    }

    /**
     * A random id made on first use and kept in the app's preferences, so it is stable across
     * starts of one install.
     */
    val deviceId: String
        @Synchronized get() {
            val sp = app?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE) ?: return ""
            sp.getString(KEY_DEVICE_ID, null)?.let { return it }
            val id = UUID.randomUUID().toString()
            sp.edit().putString(KEY_DEVICE_ID, id).apply()
            return id
        }

    val deviceName: String
        get() = app?.let { Settings.Global.getString(it.contentResolver, Settings.Global.DEVICE_NAME) }
            ?: deviceModel

    private val capabilities: NetworkCapabilities?
        get() {
            val cm = app?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            return cm?.getNetworkCapabilities(cm.activeNetwork ?: return null)
        }

    val isNetworkAvailable: Boolean
        get() {
            val cm = app?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            @Suppress("DEPRECATION")
            return cm?.activeNetworkInfo?.isConnected == true
        }

    /** WIFI, MOBILE, ETHERNET, OTHER, or NONE without a network. */
    val networkType: String
        get() {
            if (!isNetworkAvailable) return "NONE"
            val c = capabilities ?: return "OTHER"
            return when {
                c.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                c.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                c.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                else -> "OTHER"
            }
        }

    object App {
        val packageName: String get() = app?.packageName ?: ""

        val appVersionName: String
            get() = runCatching {
                app!!.packageManager.getPackageInfo(app!!.packageName, 0).versionName
            }.getOrNull() ?: ""

        /** Free bytes on the app's data partition. */
        val freeDiskSize: Long
            get() = runCatching { StatFs(app!!.filesDir.absolutePath).availableBytes }.getOrDefault(0L)

        /** Free memory in bytes as the system reports it. */
        val freeMemorySize: Long
            get() = runCatching {
                val info = ActivityManager.MemoryInfo()
                (app!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
                info.availMem
            }.getOrDefault(0L)

        /** A new id for each report. */
        val reportId: String get() = UUID.randomUUID().toString()
    }
}
