/*
 * Collects device, display and app facts as strings for tracing, mostly computed once on first
 * read and cached by lazy delegates. init must run first, because every delegate and the uncached
 * getters read mContext. Each public member first asks m__m whether its fixed index (0 to 13) is
 * redirected. If so, it returns whatever invocationDispatch yields instead of running its own
 * body. Most empty or missing values fall back to a placeholder string rather than null.
 */
package com.landaren.combo.tracer

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.torvinor.support.base.BaseInfo
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object DeviceParams {
    // Set by the hotfix runtime; when present, calls are redirected by method index
    @JvmField
    var m__m: RuntimeDirector? = null
    private lateinit var mContext: Context

    fun init(context: Context){
        m__m?.let {
            if(it.isRedirect(0)){
                it.invocationDispatch(0,this, context)
                return
            }
        }
        // Stores the application context rather than the passed one, so this singleton keeps no
        // Activity alive; reading any delegate before this line runs throws
        // UninitializedPropertyAccessException.
        mContext = context.applicationContext
    }

    /**
     * Pixel width is captured on the first read; lazy caches that string, so later display changes
     * such as rotation are not reflected.
     */
    private val resolutionXDelegate by lazy {
        mContext.resources.displayMetrics.widthPixels.toString()
    }

    val resolutionX : String
        get() {
            m__m?.let {
                if (it.isRedirect(1)) {
                    return it.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                }
            }
            return resolutionXDelegate
        }
    private val resolutionYDelegate by lazy {
        mContext.resources.displayMetrics.heightPixels.toString()
    }
    val resolutionY : String
        get() {
            m__m?.let {
                if (it.isRedirect(2)) {
                    return it.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
                }
            }
            return resolutionYDelegate
        }

    private val deviceBrandDelegate by lazy {
        strOrUnknown(Build.BRAND)
    }
    val deviceBrand : String
        get() {
            m__m?.let {
                if (it.isRedirect(3)) {
                    return it.invocationDispatch(3, this, *ArrayHelper.EMPTY) as String
                }
            }
            return deviceBrandDelegate
        }

    private val deviceManufacturerDelegate by lazy {
        strOrUnknown(Build.MANUFACTURER)
    }
    val deviceManufacturer : String
        get() {
            m__m?.let {
                if (it.isRedirect(4)) {
                    return it.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String
                }
            }
            return deviceManufacturerDelegate
        }

    private val deviceProductDelegate by lazy {
        strOrUnknown(Build.MODEL)
    }
    val deviceProduct : String
        get() {
            m__m?.let {
                if (it.isRedirect(5)) {
                    return it.invocationDispatch(5, this, *ArrayHelper.EMPTY) as String
                }
            }
            return deviceProductDelegate
        }

    private val apiLevelDelegate by lazy {
        // SDK_INT converted to text is never empty, so this only passes through the shared helper;
        // for example, 33 becomes "33".
        strOrUnknown(Build.VERSION.SDK_INT.toString())
    }
    val apiLevel : String
        get() {
            m__m?.let {
                if (it.isRedirect(6)) {
                    return it.invocationDispatch(6, this, *ArrayHelper.EMPTY) as String
                }
            }
            return apiLevelDelegate
        }

    /**
     * Label lookup can fail, so any Exception is printed and leaves label null, which strOrUnknown
     * turns into "Unknown".
     */
    private val appNameDelegate by lazy {
        var label: String? = null
        try {
            val pm = mContext.packageManager
            val packageInfo = pm.getApplicationInfo(mContext.packageName, 0)
            label = pm.getApplicationLabel(packageInfo).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        strOrUnknown(label)
    }
    val appName : String
        get() {
            m__m?.let {
                if (it.isRedirect(7)) {
                    return it.invocationDispatch(7, this, *ArrayHelper.EMPTY) as String
                }
            }
            return appNameDelegate
        }

    private val appPkgNameDelegate by lazy {
        strOrUnknown(mContext.packageName)
    }
    val appPkgName : String
        get() {
            m__m?.let {
                if (it.isRedirect(8)) {
                    return it.invocationDispatch(8, this, *ArrayHelper.EMPTY) as String
                }
            }
            return appPkgNameDelegate
        }

    private val versionNameDelegate by lazy {
        var versionName: String? = null
        try {
            // Only NameNotFoundException is caught here; a null versionName from the package info
            // also ends up as "Unknown".
            versionName = mContext.packageManager.getPackageInfo(mContext.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        strOrUnknown(versionName)
    }
    val versionName : String
        get() {
            m__m?.let {
                if (it.isRedirect(9)) {
                    return it.invocationDispatch(9, this, *ArrayHelper.EMPTY) as String
                }
            }
            return versionNameDelegate
        }

    //operator_type
    val operatorType : String
        get() {
            m__m?.let {
                if (it.isRedirect(10)) {
                    return it.invocationDispatch(10, this, *ArrayHelper.EMPTY) as String
                }
            }

            // Stays "Unknown" when BaseInfo is not initialised, when the SIM operator code is
            // empty, or when the code matches none of the lists below; unlike the lazy values,
            // this is recomputed on every read.
            var operatorType: String = "Unknown"
            if (BaseInfo.getInstance().isInit) {
                val telephonyManager =
                    mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                val NetworkOperator = telephonyManager?.simOperator
                if (TextUtils.isEmpty(NetworkOperator)) {
                    return operatorType
                }

                // The operator code string is matched exactly against fixed lists, and the
                // matching label is assigned; an unlisted code keeps the default.
                when (NetworkOperator) {
                    "46000", "46002", "46004", "46007" -> operatorType = "中国移动"
                    "46001", "46006", "46009" -> operatorType = "中国联通"
                    "46003", "46005", "46011" -> operatorType = "中国电信"
                }
            }
            return operatorType
        }

    fun isDebugMode() : Int{
        m__m?.let {
            if (it.isRedirect(11)) {
                return it.invocationDispatch(11, this, *ArrayHelper.EMPTY) as Int
            }
        }
        // Reads the adb setting with a default of 0, so a missing setting reports 0, and any
        // positive value reports 1.
        return if (Settings.Secure.getInt(mContext.contentResolver, Settings.Global.ADB_ENABLED, 0) > 0) 1 else 0
    }

    //device_name
    fun getDeviceName() : String{
        m__m?.let {
            if (it.isRedirect(12)) {
                return it.invocationDispatch(12, this, *ArrayHelper.EMPTY) as String
            }
        }
        // This lower-case default differs from the "Unknown" used by strOrUnknown, so callers
        // comparing placeholders must handle both spellings.
        var deviceName = "unknown"
        if(BaseInfo.getInstance().isInit){
            try {
                // Above API 31 (S), the name comes from the global device_name setting; on 31 and
                // below it comes from the secure bluetooth_name setting. An empty or null result
                // keeps the default.
                val tmp = if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S){
                    Settings.Global.getString(mContext.contentResolver,"device_name")
                }else{
                    Settings.Secure.getString(mContext.contentResolver,"bluetooth_name")
                }

                if (!TextUtils.isEmpty(tmp)) {
                    deviceName = tmp
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return deviceName
    }

    /**
     * Returns the input unchanged unless it is null or empty; for example, Build.BRAND "" gives
     * "Unknown", while "abc" is returned as is.
     */
    private fun strOrUnknown(str : String?) : String{
        m__m?.let {
            if (it.isRedirect(13)) {
                return it.invocationDispatch(13, this, str) as String
            }
        }
        return if(TextUtils.isEmpty(str)){
            "Unknown"
        }else{
            str!!
        }
    }
}
