/*
 * Builds the map of device facts sent with an APM event, reading each value from Device at call
 * time; the companion keys name its entries.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.utils.Device

class DeviceInfo {

    companion object {
        const val KEY_PLATFORM = "Platform"
        const val KEY_SYSTEM_VERSION = "SystemVersion"
        const val KEY_CPU_ARCHITECTURE = "CPUArchitecture"
        const val KEY_ROM = "Rom"
        const val KEY_BRAND = "Brand"
        const val KEY_DEVICE_MODEL = "DeviceModel"
        const val KEY_IS_ROOT = "IsRoot"
        const val KEY_DEVICE_ID = "DeviceId"
        const val KEY_DEVICE_NAME = "DeviceName"
    }

    /**
     * DeviceName is sent as an empty string, not omitted, when either the caller or the global
     * setting disables it, so the payload shape stays fixed.
     */
    fun getDeviceInfo(needDeviceName: Boolean = true): Map<String, Any> {
        // A new map is built on each call, so DeviceId, which Device creates on first read, and
        // the device-name setting are read afresh. SystemVersion comes out as, for example,
        // "Android 13,level 33"; IsRoot stays a Boolean, hence the Any value type.
        return mapOf(
            KEY_PLATFORM to "Android",
            KEY_DEVICE_MODEL to Device.deviceModel,
            KEY_BRAND to Device.deviceBrand,
            KEY_SYSTEM_VERSION to "Android ${Device.osVersion},level ${Device.getApiLevel()}",
            KEY_CPU_ARCHITECTURE to Device.getCpuArch(),
            KEY_ROM to Device.romName,
            KEY_IS_ROOT to Device.isRoot(),
            KEY_DEVICE_ID to Device.deviceId,
            KEY_DEVICE_NAME to (if (needDeviceName && Params.App.globalUseDeviceName()) Device.deviceName else ""),
        )
    }
}
