/*
 * Collects a snapshot of device and app properties into a map for reporting. getInstance lazily
 * creates the single instance, and getBaseData builds a fresh map on every call by asking
 * DeviceUtils and ApkUtils for each value with the given context. ConstantKey names the report
 * keys. When the companion's RuntimeDirector reports a redirect for a method's index, that method
 * returns the director's result and skips its own body.
 */
package com.torvinor.support.base

import android.content.Context
import com.torvinor.support.base.utils.ApkUtils
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * The private constructor leaves getInstance as the only way to obtain an instance.
 */
class BaseDataReport private constructor() {
    /**
     * Every key that getBaseData writes is a literal equal to one of these constants, not a
     * reference to it, so renaming a value here does not change the map; three constants have no
     * entry in the map.
     */
    class ConstantKey{
        companion object{
            const val KEY_RESOLUTION_X = "resolution_x"                 // 分辨率-宽度
            const val KEY_RESOLUTION_Y = "resolution_y"                 // 分辨率-高度
            const val KEY_PHONE_CHIP_INFO = "phone_chip_info"           // 手机处理器
            const val KEY_BATTERY_STATUS = "battery_status"             // 电池剩余电量
            const val KEY_CHARGE_STATUS = "charge_status"               // 充电状态
            const val KEY_TOTAL_TIME = "total_time"                     // Android开机到当前时间
            const val KEY_SCREEN_BRIGHTNESS = "screen_brightness"       // 屏幕亮度
            const val KEY_ANDROID_ID = "android_id"                     // Android ID
            const val KEY_WMAC = "wmac"                                 // 连接的WiFi路由器的MAC地址
            const val KEY_RAM_CAPACITY = "ram_capacity"                 // 运行内存容量(RAM)
            const val KEY_RAM_REMAIN = "ram_remain"                     // 运行内存剩余可用容量
            const val KEY_ROM_CAPACITY = "rom_capacity"                 // 内部存储空间(ROM)
            const val KEY_ROM_REMAIN = "rom_remain"                     // 内部存储剩余可用空间
            const val KEY_VOLUME = "volume"                             // 音量
            const val KEY_OS_FONT_SCALE = "os_font_scale"               // 系统字体大小程度
            const val KEY_PACKAGE = "package"                           // 包名
            const val KEY_PROJECT_NAME = "project_name"                 // 项目名称
            const val KEY_APP_USE_LOCAL_DAYS = "app_use_local_days"     // APP当地使用日期
            const val KEY_NETWORK_TYPE = "network_type"                 // 联网方式
            const val KEY_MOBILE_OPERATORS = "mobile_operators"         // 运营商类型
            const val KEY_ANDROID_API_LEVEL = "android_api_level"       // Android的SDK版本
            const val KEY_IS_ROOT = "is_root"                           // 是否root过
            const val KEY_DEBUG_STATUS = "debug_status"                 // 是否开启了调试模式
            const val KEY_PROXY_STATUS = "proxy_status"                 // 是否使用了代理
            const val KEY_EMULATOR_STATUS = "emulator_status"           // 是否是模拟器
            const val KEY_XPOSED_STATUS = "xposed_status"               // 是否使用了Xposed框架
            const val KEY_PHONE_BRAND = "phone_brand"                   // 手机品牌
            const val KEY_PHONE_MANUFACTURER = "phone_manufacturer"     // 手机厂商
            const val KEY_DEVICE_MODEL = "device_model"                 // 设备型号
            const val KEY_OS = "os"                                     // 系统名
            const val KEY_OS_VERSION = "os_version"                     // 系统版本
            const val KEY_VERSION_CODE = "version_code"                 // App版本号
            const val KEY_ORIGIN_VERSION_NAME = "origin_version_name"   // App版本名
        }
    }

    /**
     * Returns a new map with 30 entries, in which only os is a fixed value and every other value
     * is whatever the helper returns, so the value types differ by key. When index 0 is
     * redirected, the director's result is cast to HashMap, and a result of any other type throws
     * ClassCastException.
     */
    fun getBaseData(context: Context): HashMap<String, Any> {
        m__m?.takeIf { it.isRedirect(0) }?.let {
            return it.invocationDispatch(0, this, context) as HashMap<String, Any>
        }
        // hashMapOf keeps no insertion order, so readers of this map must not depend on the keys
        // coming out in the order written here.
        return hashMapOf<String, Any>(
            "resolution_x" to DeviceUtils.getScreenResolutionX(context),
            "resolution_y" to DeviceUtils.getScreenResolutionY(context),
            "phone_chip_info" to DeviceUtils.getCpuModel(),
            "battery_status" to DeviceUtils.getBatteryPercentPowerRemaining(context),
            "charge_status" to DeviceUtils.getBatteryChargingStatus(context),
            "total_time" to DeviceUtils.getBoot2NowTime(),
            "screen_brightness" to DeviceUtils.getBrightness(context),
            "android_id" to DeviceUtils.getDeviceID(context),
            "ram_capacity" to DeviceUtils.getTotalRamSpace(context),
            "ram_remain" to DeviceUtils.getRamSpaceRemaining(context),
            "volume" to DeviceUtils.getVolumePercent(context),
            "os_font_scale" to DeviceUtils.getFontScalePercent(context),
            "package" to ApkUtils.getPackageName(context),
            "project_name" to ApkUtils.getAppName(context),
            "app_use_local_days" to DeviceUtils.getUsingDay(context),
            "network_type" to DeviceUtils.getNetworkType(context),
            "mobile_operators" to DeviceUtils.getOperatorType(context),
            "android_api_level" to DeviceUtils.getApiLevel(),
            "is_root" to DeviceUtils.isRooted(context),
            "debug_status" to DeviceUtils.hasOpenDebugMode(context),
            "proxy_status" to DeviceUtils.isProxy(),
            "emulator_status" to DeviceUtils.isEmulator(context),
            "xposed_status" to DeviceUtils.hasOpenXposed(),
            "phone_brand" to DeviceUtils.getDeviceBrand(),
            "phone_manufacturer" to DeviceUtils.getDeviceManufacturer(),
            "device_model" to DeviceUtils.getDeviceProduct(),
            "os" to "Android",
            "os_version" to DeviceUtils.getDeviceVersion(),
            "version_code" to ApkUtils.getVersionCode(context),
            "origin_version_name" to ApkUtils.getVersionName(context)
        )
    }

    companion object {
        /**
         * Volatile makes the assignment visible to other threads, which the unlocked first null
         * check in getInstance depends on.
         */
        @Volatile
        var INSTANCE: BaseDataReport? = null
        /**
         * When this director is set and redirects an index, it replaces that method: index 0 for
         * getBaseData and index 2 for getInstance.
         */
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * Uses double-checked locking. The outer null test skips the lock once the instance
         * exists, and the inner test, made while holding the companion's monitor, stops two
         * threads that both saw null from each creating an instance.
         */
        fun getInstance(): BaseDataReport {
            m__m?.takeIf { it.isRedirect(2) }?.let {
                return it.invocationDispatch(2, this, *ArrayHelper.EMPTY) as BaseDataReport
            }

            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = BaseDataReport()
                    }
                }
            }

            return INSTANCE!!

        }
    }
}
