package com.landaren.aerial.core.param

/**
 * Report map keys for values collected on the device; renaming one changes the reported field
 * name.
 */
object CommonParamKey {

    const val MAC = "mac"
    const val LIB ="lib"
    const val LIB_VERSION = "lib_version"

    //系统语言
    const val LANGUAGE = "language"
    //apk包名
    const val PACKAGE_NAME = "pkgname"
    //app版本
    const val APP_VERSION = "app_version"
    //app全量id
    const val APP_ID = "appid"
    //操作系统 android ios
    const val OS = "os"
    //操作系统版本
    const val OS_VERSION = "osversion"
    //设备类型
    const val DEVICE_TYPE = "devicetype"
    //是不是平板
    const val IS_TABLET = "istablet"
    //设备品牌 OPPO VIVO XIAOMI
    const val MANUFACTURER = "manufacturer"


    //屏幕分辨率
    const val RESOLUTION = "resolution"

    //屏幕亮度
    const val SCREEN_BRIGHTNESS = "screen_brightness"

    //上报时间
    const val EVENT_TIMESTAMP_MILLIS = "event_timestamp"


    //网络类型
    const val NETWORK_TYPE = "network_type"


    //机型
    const val MODEL = "model"


    //userAgent
    const val UA = "ua"
    //设备的androidid
    const val ANDROID_ID = "androidid"
    //设备唯一id
    const val DEVICE_ID = "deviceid"
    //输出音量大小
    const val AUDIO_VOLUME = "audio_volume"
    //Android SDK版本
    const val ANDROID_VERSION = "android_version"

    //陀螺仪数据
    const val GYRO_DATA = "gyroData"
    //电源数据
    const val ELECTRICITY_DATA = "electricityData"

    /**
     * Same map as the keys above, though no piece here writes this key.
     */
    const val PAYMENT_TYPE ="paymentType"
}
