/*
 * Collects app and user identity fields from Params.App, Device.App and Astrolabe into the AppInfo
 * section that BaseEvent places in each upload content; the string constants are the JSON keys.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.utils.Device

class AppInfo {

    companion object {
        const val KEY_APP_VERSION = "AppVersion"
        const val KEY_PACKAGE_NAME = "PackageName"
        const val KEY_CHANNEL = "Channel"
        const val KEY_APPID = "AppId"
        const val KEY_REGION = "Region"
        const val KEY_COMPILE_TYPE = "CompileType"
        const val KEY_AREA = "Area"
        const val KEY_USER_DEVICE_ID = "UserDeviceId"
        const val KEY_USER_ID = "UserId"
        const val KEY_ACCOUNT_ID = "Aid"
        const val KEY_LIFECYCLE_ID = "LifecycleId"
    }

    /**
     * The value type is Any?, so an unset source stays in the map as a null entry instead of being
     * dropped. Values are read fresh on each call, so ids set later appear in later events.
     */
    fun getAppInfo(): Map<String, Any?> {
        return mapOf(
            KEY_APP_VERSION to Params.App.appVersionName,
            KEY_PACKAGE_NAME to Device.App.packageName,
            KEY_CHANNEL to Astrolabe.channel,
            KEY_APPID to Params.App.appId,
            KEY_REGION to Astrolabe.region,
            KEY_COMPILE_TYPE to Params.App.compileType,
            KEY_AREA to Params.App.area,
            KEY_USER_DEVICE_ID to Astrolabe.userDeviceId,
            KEY_USER_ID to Astrolabe.userId,
            KEY_ACCOUNT_ID to Astrolabe.accountId,
            KEY_LIFECYCLE_ID to Params.App.lifecycleId
        )
    }
}
