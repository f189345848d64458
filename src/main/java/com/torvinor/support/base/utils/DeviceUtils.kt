/*
 * Collects device, system, network and security facts as plain values, such as string labels, 0/1
 * flags, megabytes or bytes. Every hooked member runs its body through runtime. runtime first asks
 * the RuntimeDirector in m__m whether that member's index is redirected, and if so returns the
 * dispatch result instead. Identifiers are cached in preferences: getAndroidID stores the Android
 * ID under "android_id", and getDeviceID builds on it and stores its result under "device_id".
 * Several readers return a fixed fallback until BaseInfo reports isInit, and the root check keeps
 * its answer in memory in cachedIsRootedValue.
 */
package com.torvinor.support.base.utils

import android.app.ActivityManager
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.os.storage.StorageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.torvinor.support.base.BaseInfo
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.net.NetworkInterface
import java.util.Collections
import java.util.UUID

object DeviceUtils {

    private val DEVICE_ID_KEY_VALUE = "device_id"

    /**
     * Outside callers read the key through the hook, but getAndroidID and getDeviceID use the
     * private constants directly. A redirected getter therefore changes only what callers see, not
     * the key these methods store under; the same holds for ANDROID_ID_KEY.
     */
    val DEVICE_ID_KEY: String
        get() = runtime(0) { DEVICE_ID_KEY_VALUE }

    private val ANDROID_ID_KEY_VALUE = "android_id"

    val ANDROID_ID_KEY: String
        get() = runtime(1) { ANDROID_ID_KEY_VALUE }

    private val CPU_NAME_VALUE = "hardware"

    val CPU_NAME: String
        get() = runtime(2) { CPU_NAME_VALUE }

    /**
     * Holds the isRooted result for the life of the process: -1 means not yet checked, 0 not
     * rooted, 1 rooted.
     */
    private var cachedIsRootedValue = -1
    var cachedIsRooted: Int
        get() = runtime(3) { cachedIsRootedValue }
        set(value) {
            // When index 4 is redirected the block does not run, so the assignment is skipped.
            // Setting -1 here makes the next isRooted call run its checks again.
            runtime(4, value) { cachedIsRootedValue = value }
        }

    /**
     * 屏幕分辨率  width
     * @return width
     */
    fun getScreenResolutionX(context: Context): Int = runtime(5, context) {
        context.resources.displayMetrics.widthPixels
    }

    /**
     * 屏幕分辨率  height
     * @return height
     */
    fun getScreenResolutionY(context: Context): Int = runtime(6, context) {
        var screenHeight: Int
        val dm = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if (wm != null) {
            // getRealMetrics reports the whole display size; only without a WindowManager does the
            // height fall back to the resources' display metrics.
            wm.defaultDisplay.getRealMetrics(dm)
            screenHeight = dm.heightPixels
        } else {
            screenHeight = context.resources.displayMetrics.heightPixels
        }
        screenHeight
    }

    /**
     * 获取网络类型
     */
    fun getNetworkType(context: Context): String = runtime(7, context) {
        var networkType = "other"
        // Before BaseInfo is initialised no connectivity query is made and the answer stays
        // "other", which is also the result when nothing below matches.
        if (!BaseInfo.getInstance().isInit) {
            return@runtime networkType
        }
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        connectivityManager?.let {
            val activeNetwork: NetworkInfo? = it.activeNetworkInfo
            val allNetworks: Array<Network> = it.allNetworks
            // A missing or disconnected active network skips the scan and yields "other".
            activeNetwork?.let { network ->
                if (network.isConnected) {
                    // Every known network is checked, not only the active one. The first with
                    // Wi-Fi transport answers "WiFi"; a cellular one is classed by the active
                    // NetworkInfo's subtype, e.g. subtype LTE gives "4G". A cellular subtype
                    // outside these lists does not return, so the loop moves on and may end at
                    // "other".
                    for (net in allNetworks) {
                        it.getNetworkCapabilities(net)?.run {
                            if (hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                return@runtime "WiFi"
                            } else if (hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                when (network.subtype) {
                                    TelephonyManager.NETWORK_TYPE_GPRS, // 2G
                                    TelephonyManager.NETWORK_TYPE_CDMA, // 电信 2g 中的
                                    TelephonyManager.NETWORK_TYPE_EDGE, // 移动 2.75G
                                    TelephonyManager.NETWORK_TYPE_1xRTT, // ~ 50-100 kbps
                                    TelephonyManager.NETWORK_TYPE_IDEN, // 联通 2g 中的
                                    TelephonyManager.NETWORK_TYPE_GSM, // 2G
                                    -> return@runtime "2G"

                                    TelephonyManager.NETWORK_TYPE_TD_SCDMA, // 3G
                                    TelephonyManager.NETWORK_TYPE_UMTS, // 3G
                                    TelephonyManager.NETWORK_TYPE_EVDO_0, // 电信3g
                                    TelephonyManager.NETWORK_TYPE_EVDO_A, // 电信3g
                                    TelephonyManager.NETWORK_TYPE_HSDPA, // 3G
                                    TelephonyManager.NETWORK_TYPE_HSUPA, // 3G
                                    TelephonyManager.NETWORK_TYPE_HSPA, // 3G
                                    TelephonyManager.NETWORK_TYPE_EVDO_B, // ~ 5 Mbps 电信
                                    TelephonyManager.NETWORK_TYPE_EHRPD, // ~ 1-2 Mbps 电信
                                    TelephonyManager.NETWORK_TYPE_HSPAP, // ~ 10-20 Mbps
                                    -> return@runtime "3G"

                                    TelephonyManager.NETWORK_TYPE_LTE, // 4G
                                    TelephonyManager.NETWORK_TYPE_IWLAN,
                                    19, // LTE_CA，系统隐藏常量
                                    -> return@runtime "4G"

                                    TelephonyManager.NETWORK_TYPE_NR -> return@runtime "5G" // 5G
                                }
                            }
                        }
                    }
                }
            }
        }
        networkType
    }

    /**
     * 是否开启 Proxy
     *
     * @return
     */
    fun isProxy(): Int = runtime(8) {
        try {
            // getNetworkInterfaces can yield null when the system reports no interfaces, hence the
            // check.
            val allInterfaces = NetworkInterface.getNetworkInterfaces()
            if (allInterfaces != null) {
                Collections.list(allInterfaces).forEach {
                    // Only an interface that is up, has at least one address and is named exactly
                    // "tun0" or "ppp0" counts, and the first such one returns 1. Any Throwable
                    // during enumeration is logged and the result is 0.
                    if (it.isUp && it.interfaceAddresses.size != 0
                        && ("tun0" == it.getName() || "ppp0" == it.getName())
                    ) {
                        return@runtime 1
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtils.d("isProxy", e)
        }
        0
    }

    /**
     * 是否是模拟器
     *
     * @param context env
     * @return .
     */
    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun isEmulator(context: Context): Int = runtime(9, context) {
        // Reads the "ro.kernel.qemu" system property by reflection; the value "1" gives 1, any
        // other value, including null, gives 0. Reflection exceptions are not caught here and
        // reach the caller, as the @Throws list declares.
        val clazz = context.classLoader.loadClass("android.os.SystemProperties")
        val method = clazz.getMethod("get", String::class.java)
        val parameter = "ro.kernel.qemu"
        val string = method.invoke(clazz, parameter)
        if (TextUtils.equals(string?.toString(), "1")) {
            1
        } else 0
    }

    /**

     * 设备品牌
     * @return .
     */
    fun getDeviceBrand(): String = runtime(10) {
        // An empty or null brand becomes "Unknown"; the manufacturer and model getters below
        // follow the same rule.
        if (TextUtils.isEmpty(Build.BRAND)) "Unknown" else Build.BRAND
    }

    /**
     * 设备生产商
     * @return .
     */
    fun getDeviceManufacturer(): String = runtime(11) {
        if (TextUtils.isEmpty(Build.MANUFACTURER)) "Unknown" else Build.MANUFACTURER
    }

    /**
     * 设备型号
     * @return .
     */
    fun getDeviceProduct(): String = runtime(12) {
        if (TextUtils.isEmpty(Build.MODEL)) "Unknown" else Build.MODEL
    }

    /**
     * 设备系统版本
     * @return .
     */
    fun getDeviceVersion(): String = runtime(13) {
        // Unlike the getters above, no fallback is applied to the release string.
        Build.VERSION.RELEASE
    }

    /**
     * 获取cpu型号
     * @param type /proc/cpuinfo 中要匹配的行前缀
     * @return
     */
    fun getCpuModel(type: String = CPU_NAME_VALUE): String = runtime(14, type) {
        val cpuModel: String
        var procCpuInfo: String? = null
        try {
            // Each line is lowercased and split once on a colon followed by whitespace, and the
            // first line whose key starts with type supplies the value. Example: "Hardware\t:
            // Qualcomm Foo" becomes ["hardware\t", "qualcomm foo"], which matches the default
            // "hardware". Because lines are lowercased first, a type containing capitals never
            // matches.
            val fr = FileReader("/proc/cpuinfo")
            BufferedReader(fr).use { br ->
                var text: String?
                while (br.readLine().also { text = it } != null) {
                    val array = text?.lowercase()?.split(":\\s+".toRegex(), limit = 2)
                    if (array?.get(0)?.startsWith(type) == true) {
                        procCpuInfo = array[1]
                        break
                    }
                }
            }
        } catch (e: IOException) {
            // A read failure leaves procCpuInfo null, which becomes an empty first part; the other
            // two parts are still collected.
            LogUtils.d("getCpuModel", e)
        }
        cpuModel = getCpuModelFromSystemProperties()
        // The three parts are joined with "|" after "|" is removed from each, so the result always
        // holds exactly two separators. Example: cpuinfo "qualcomm foo", property "SDM670" and
        // empty hardware give "qualcomm foo|SDM670|".
        val hardware = Build.HARDWARE
        (procCpuInfo?.replace("|", "") ?: "") +
            "|" +
            cpuModel.replace("|", "") +
            "|" +
            (hardware?.replace("|", "") ?: "")
    }

    /**
     * 通过获取系统接口获取cpu型号
     * 相关关键词 ro.soc.model
     *
     * @return eg SDM670
     */
    private fun getCpuModelFromSystemProperties(): String = runtime(15) {
        // Uses the two-argument SystemProperties.get with "" as default, so an unset
        // "ro.soc.model" and any reflection failure both leave "".
        var cpuModel = ""
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getDeclaredMethod("get", String::class.java, String::class.java)
            val parameter = "ro.soc.model"
            cpuModel = method.invoke(clazz, parameter, "") as String
        } catch (e: Exception) {
            LogUtils.d("getCpuModelFromSystemProperties", e)
        }
        cpuModel
    }

    /**
     * @return cpu 数量
     */
    fun getCpuCores(): Int = runtime(16) {
        var cpuNumber = 1
        try {
            // The initial 1 is kept only if availableProcessors throws.
            cpuNumber = Runtime.getRuntime().availableProcessors()
        } catch (e: Exception) {
            LogUtils.d("getCpuCores", e)
        }
        cpuNumber
    }

    /**
     * 获取电池状态
     *
     * @param context .
     * @return 1 未充电；2 USB 充电；3 充电器或无线充电；0 其他充电方式
     */
    fun getBatteryChargingStatus(context: Context): Int = runtime(17, context) {
        // Registering a null receiver for the sticky battery intent returns the last battery
        // broadcast without keeping a registration. If none exists, status falls to -1 and the
        // result is 1.
        val batteryBroadcast = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // 充电中或已充满时，再按 plugged 区分充电方式
        val status = batteryBroadcast?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // Both charging and full count as plugged in. Example: full on AC gives 3, charging over
        // USB gives 2, and any other or missing plug value gives 0.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            val plugged = batteryBroadcast?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
            return@runtime when (plugged) {
                BatteryManager.BATTERY_PLUGGED_USB -> 2
                BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_WIRELESS -> 3
                else -> 0
            }
        }
        return@runtime 1
    }

    /**
     * 获取电池电量百分比
     *
     * @param context .
     * @return 返回百分比（int型）
     */
    fun getBatteryPercentPowerRemaining(context: Context): Int = runtime(18, context) {
        var levelPercent = 0
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
        batteryManager?.run {
            // 0 remains only when no BatteryManager is available; otherwise the capacity property
            // is returned as reported.
            levelPercent = getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        }
        levelPercent
    }

    /**
     * 返回设备启动时间（秒）
     * @return long秒
     */
    fun getBoot2NowTime(): Long = runtime(19) { SystemClock.elapsedRealtime() / 1000 }

    /**
     * 获取设备当前亮度
     *
     * @return .
     */
    fun getBrightness(context: Context): Int = runtime(20, context) {
        var systemBrightness = 0
        val contentResolver = context.contentResolver
        try {
            // A missing brightness setting leaves 0; the raw setting value is returned without
            // scaling.
            systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
        }
        systemBrightness
    }

    /**
     * 获取设备启动程序版本号
     *
     * @return .
     */
    fun getDeviceBootLoaderVersion(): String = runtime(21) { Build.BOOTLOADER }

    /**
     * 设备 build 号
     *
     * @return eg RQ2A.210505.003.B1
     */
    fun getDeviceInternalVersion(): String = runtime(22) { Build.DISPLAY }

    /**
     * 获取设备 AndroidID
     *
     * @param allowInvalid true 时 androidId 为空则返回空
     */
    fun getAndroidID(context: Context, allowInvalid: Boolean = false): String = runtime(23, context, allowInvalid) {
        // The stored value wins over the system setting. Once any value, including "Unknown", has
        // been saved, it is returned on every later call whatever allowInvalid says.
        val androidID = PreferenceTools.getString(context, ANDROID_ID_KEY_VALUE) ?: ""
        if(androidID.isNotEmpty()) {
            return@runtime androidID
        }
        try {
            // Only after BaseInfo initialisation is the secure setting read and saved; before that
            // nothing is stored, and the caller gets "" or "Unknown" by allowInvalid. With
            // allowInvalid false, an empty id is replaced by "Unknown" before saving.
            if (BaseInfo.getInstance().isInit) {
                val secureAndroidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    .let { if (!allowInvalid && TextUtils.isEmpty(it)) "Unknown" else it }
                PreferenceTools.saveString(context, ANDROID_ID_KEY_VALUE, secureAndroidId)

                return@runtime secureAndroidId
            }else{
                return@runtime if(allowInvalid) "" else "Unknown"
            }
        } catch (e: Exception) {
            LogUtils.d("getAndroidID", e)
        }
        // Reached only when reading or saving throws.
        return@runtime if(allowInvalid) "" else "Unknown"
    }

    /**
     * 获取Rom总空间
     *
     * @return MB
     */
    @Suppress("DEPRECATION")
    fun getTotalRomSpace(context: Context): Long = runtime(24, context) {
        try {
            // From API 26 the size comes from StorageStatsManager for the default volume, and -99
            // is returned if that service is missing. Bytes are divided by 1,048,576, e.g.
            // 128,000,000,000 bytes gives 122070 MB.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val uuid: UUID = StorageManager.UUID_DEFAULT
                val storageStatsManager = context.getSystemService(StorageStatsManager::class.java)
                val totalBytes = storageStatsManager?.getTotalBytes(uuid)
                return@runtime totalBytes?.div(1024 * 1024) ?: -99 // 转成 MB
            }
        } catch (e: Throwable) {
            LogUtils.d("getTotalRomSpace", e)
        }
        // Below API 26, or when the call above throws, the total size of the data directory's file
        // system is used instead.
        val rootDirectory = Environment.getDataDirectory()
        rootDirectory.totalSpace / (1024 * 1024)
    }


    /**
     * 获取Rom剩余空间
     *
     * @return MB
     */
    @Suppress("DEPRECATION")
    fun getRomSpaceRemaining(context: Context): Long = runtime(25, context) {
        try {
            // Same routes and -99 case as getTotalRomSpace, using free bytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val uuid: UUID = StorageManager.UUID_DEFAULT
                val storageStatsManager = context.getSystemService(StorageStatsManager::class.java)
                val freeBytes = storageStatsManager?.getFreeBytes(uuid)
                return@runtime freeBytes?.div(1024 * 1024) ?: -99// 转成 MB
            }
        } catch (e: Throwable) {
            LogUtils.d("getRomSpaceRemaining", e)
        }
        val rootDirectory = Environment.getDataDirectory()
        rootDirectory.freeSpace / (1024 * 1024) // 转换为 MB
    }

    /**
     * 获取剩余运行内存
     * 如果出错，返回 -99
     *
     * @return byte
     */
    fun getRamSpaceRemaining(context: Context): Long = runtime(26, context) {
        try {
            // The result is in bytes, not MB; -99 is returned when no ActivityManager is available
            // or getMemoryInfo throws.
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager?.run {
                getMemoryInfo(memoryInfo)
                return@runtime memoryInfo.availMem // byte
            }
        } catch (e: Exception) {
            LogUtils.w(e.message.orEmpty())
        }
        -99
    }

    /**
     * 获取总运行内存
     *
     * @return byte
     */
    fun getTotalRamSpace(context: Context): Long = runtime(27, context) {
        try {
            // Same byte unit and -99 cases as getRamSpaceRemaining, using totalMem.
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager?.run {
                getMemoryInfo(memoryInfo)
                return@runtime memoryInfo.totalMem // byte
            }
        } catch (e: Exception) {
            LogUtils.w(e.message.orEmpty())
        }
        -99
    }

    /**
     * 获取音量百分比
     *
     * @param context .
     * @return .
     */
    fun getVolumePercent(context: Context): String = runtime(28, context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        var current = "Unknown"
        audioManager?.run {
            // Returns the raw volume index of the system stream as text, not scaled to a
            // percentage; "Unknown" only when no AudioManager exists.
            current = getStreamVolume(AudioManager.STREAM_SYSTEM).toString()
            LogUtils.d(" current$current")
        }
        current
    }

    /**
     * 获取字体大小的百分比（非系统设置字体大小）
     * 1.0 相当于无操作
     * 1.2 相当于加大两号字体
     *
     * @param context .
     * @return .
     */

    fun getFontScalePercent(context: Context): Float = runtime(29, context) {
        // Returns the configuration's font scale factor as is, e.g. 1.15, not multiplied by 100.
        context.resources.configuration.fontScale
    }

    /**
     * 获取运营商类型
     * 中国移动、中国联通、中国电信，无法识别时为 Unknown
     *
     * @param context
     * @return .
     */

    fun getOperatorType(context: Context): String = runtime(30, context) {
        var operatorType = "Unknown"
        if (!BaseInfo.getInstance().isInit) {
            return@runtime operatorType
        }
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        telephonyManager?.let {
            // simOperator is compared against three fixed code lists. An empty value, an unlisted
            // code, a missing TelephonyManager or an uninitialised BaseInfo all leave "Unknown".
            val providersName = it.simOperator
            if (TextUtils.isEmpty(providersName)) {
                return@runtime operatorType
            } else if ("46001" == providersName || "46006" == providersName || "46009" == providersName) {
                operatorType = "中国联通"
            } else if ("46000" == providersName || "46002" == providersName || "46004" == providersName || "46007" == providersName) {
                operatorType = "中国移动"
            } else if ("46003" == providersName || "46005" == providersName || "46011" == providersName) {
                operatorType = "中国电信"
            }
        }
        operatorType
    }

    /**
     * 获取 API 等级
     *
     * @return .
     */

    fun getApiLevel(): Int = runtime(31) { Build.VERSION.SDK_INT }

    /**
     * 检查设备是否被 Root
     * 检测结果会缓存在 cachedIsRooted 中
     *
     * @return .
     */
    fun isRooted(context: Context): Int = runtime(32, context) {
        // A cached 0 or 1 is returned without rechecking. The checks below write the backing field
        // directly, so the setter's hook is not involved.
        if (cachedIsRootedValue != -1) {
            return@runtime cachedIsRootedValue
        }
        // Build tags containing "test-keys" mark the device rooted unless it looks like an
        // emulator. A Superuser.apk file marks it rooted in every case, and a su binary only off
        // an emulator. Any other outcome caches 0.
        val isEmulator = isEmulatorByGoogle(context)
        if (!isEmulator && Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            cachedIsRootedValue = 1
            return@runtime cachedIsRootedValue
        }
        if (File("/system/app/Superuser.apk").exists()) {
            cachedIsRootedValue = 1
            return@runtime cachedIsRootedValue
        }
        val file = File("/system/xbin/su")
        cachedIsRootedValue = if (file.exists() && !isEmulator) 1 else 0
        cachedIsRootedValue
    }

    private fun isEmulatorByGoogle(context: Context):Boolean = runtime(33, context) {
        // Calling getAndroidID here may read and save the Android ID as a side effect of the root
        // check.
        val androidId = getAndroidID(context)
        "sdk" == Build.PRODUCT
            || "google_sdk" == Build.PRODUCT
            || androidId == null
    }

    /**
     * 获取是否开启开发者模式
     *
     * @param context .
     * @return .
     */

    fun hasOpenDebugMode(context: Context): Int = runtime(34, context) {
        // The setting is read with a default of 0, so a missing value gives 0 and any positive
        // value gives 1.
        if (Settings.Secure.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) > 0) 1 else 0
    }

    /**
     * 检测 Xposed
     *
     * @return .
     */
    fun hasOpenXposed(): Int = runtime(35) {
        // XposedHelpers 不存在时直接判定未开启
        try {
            // A ClassNotFoundException means the helper class is absent and gives 0. An
            // instantiation or access failure means the class exists and gives 1. If instantiation
            // succeeds, the second class is checked the same way.
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedHelpers").newInstance()
        } catch (e: InstantiationException) {
            return@runtime 1
        } catch (e: IllegalAccessException) {
            return@runtime 1
        } catch (e: ClassNotFoundException) {
            return@runtime 0
        }
        try {
            // Here a successful instantiation also gives 1.
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge").newInstance()
            1
        } catch (e: InstantiationException) {
            1
        } catch (e: IllegalAccessException) {
            1
        } catch (e: ClassNotFoundException) {
            0
        }
    }

    /**
     * 获取使用天数
     *
     * @param context .
     * @return .
     */
    fun getUsingDay(context: Context): Long = runtime(36, context) {
        // The first call stores the current time and a count of 1. Later calls recompute only
        // after more than a day: whole days since the start plus one, e.g. 2.5 days gives 2 + 1 =
        // 3. Within the first day the stored count is returned unchanged.
        val preferences = SPUtils.getInstance(context)
        var useDay = preferences.getLong("use_day", 0) // 初始值为 0
        val recordTime = preferences.getLong("use_day_start_time", 0) // 使用的初始值

        if (recordTime == 0L && useDay == 0L) { // 第一次使用
            preferences.put("use_day_start_time", System.currentTimeMillis())
            useDay += 1
            preferences.put("use_day", useDay)
        } else if (System.currentTimeMillis() - recordTime > 1000 * 60 * 60 * 24) { // 1 天
            useDay = (System.currentTimeMillis() - recordTime) / (1000 * 60 * 60 * 24) + 1
            preferences.put("use_day", useDay)
        }
        useDay
    }

    /**
     * 获取 deviceId,存储到 preference 中
     *
     * 生成规则：
     * 1. androidId 为 16 位 0 的值或者为空时，用 型号 + 系统版本 + time 组合生成。然后放到 preference 中。备用
     * 2. 获取最终值不为 null
     * 3. 每次调用都从 preference 中读取，不容易被改变
     *
     * @param context .
     * @return .
     */
    fun getDeviceID(context: Context): String = runtime(37, context) {
        // Before BaseInfo initialisation the stored id or "" is returned, and nothing new is
        // generated or saved.
        var deviceId = PreferenceTools.getString(context, DEVICE_ID_KEY_VALUE)
        if(!BaseInfo.getInstance().isInit) {
            return@runtime deviceId ?: ""
        }
        if(TextUtils.isEmpty(deviceId)) {
            // allowInvalid true keeps a freshly read empty id empty, but a cached "Unknown" can
            // still come back, which androidIdCheck rejects. A rejected id is replaced by model,
            // release and current milliseconds joined without separators. The new id is then
            // stored, so later calls return the same string.
            val androidId = getAndroidID(context, true)
            deviceId = if (!androidIdCheck(androidId)) {
                DeviceUtils.getDeviceModel() + getDeviceVersion() + System.currentTimeMillis()
            }else{
                androidId
            }
            PreferenceTools.saveString(context, DEVICE_ID_KEY_VALUE, deviceId)
        }
        deviceId!!
    }

    /**
     * 对 androidId 检查: 如果为空，或者为 16 个 0 ，认为无效
     *
     * @param androidId .
     * @return true androidId 有效
     */
    private fun androidIdCheck(androidId: String?): Boolean = runtime(38, androidId) {
        // An id is rejected when it is empty, sixteen zero characters or the "Unknown"
        // placeholder. Any other value passes as valid.
        !TextUtils.isEmpty(androidId) && "0000000000000000" != androidId && "Unknown" != androidId
    }

    /**
     * 获取设备型号
     *
     * @return .
     */
    fun getDeviceModel(): String = runtime(39) { Build.MODEL }

    /**
     * 获取用户名
     * @param context
     * @return
     */
    fun getUserName(context: Context): String = runtime(40, context) {
        // Returns lower-case "unknown", unlike other getters, before initialisation, when the
        // setting is empty or missing, or when reading throws. Above API level S the "device_name"
        // global setting is read, otherwise the "bluetooth_name" secure setting.
        var userName = "unknown"
        if (!BaseInfo.getInstance().isInit) {
            return@runtime userName
        }
        try {
            val deviceName = if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
                Settings.Global.getString(context.contentResolver, "device_name")
            } else {
                Settings.Secure.getString(context.contentResolver, "bluetooth_name")
            }
            if (!TextUtils.isEmpty(deviceName)) {
                userName = deviceName
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        userName
    }

    /**
     * A system property (android.os.SystemProperties), or "" when it is unset or cannot be read.
     */
    fun getSystemProperty(key: String): String {
        // Same reflective call as getCpuModelFromSystemProperties with a caller-chosen key, but it
        // does not go through runtime, so it has no index and cannot be redirected.
        return try {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getDeclaredMethod("get", String::class.java, String::class.java)
            method.invoke(clazz, key, "") as String
        } catch (e: Exception) {
            LogUtils.d("getSystemProperty", e)
            ""
        }
    }

    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * The hotfix hook of each member: when m__m redirects index, its dispatch answers instead of
     * block.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <T> runtime(index: Int, vararg args: Any?, block: () -> T): T {
        // m__m is read once into a local, so the redirect check and the dispatch use the same
        // director even if the field changes. Each member passes its own fixed index, 0 to 40, and
        // its parameters as args, and the dispatch result is cast unchecked to T. Because runtime
        // is inline, return@runtime in a block ends only that block, and its value becomes the
        // member's result.
        val director = m__m
        if (director != null && director.isRedirect(index)) {
            return director.invocationDispatch(index, this, *args) as T
        }
        return block()
    }
}
