/*
 * Collects device, app and user attributes once at construction and serves them by string key to
 * the gray-release rules. Device id, device fingerprint and uid are fetched again on each get
 * while they are still empty. The other values are fixed after init.
 */
package com.torvinor.framework.drm.impl

import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.info.SDKInfo
import java.net.URLEncoder

class ClientData(getUidCallback: (() -> String)) {

    var deviceId: String = ""
    //设备风险uuid
    var deviceFp: String = ""
    //用户ID
    var uid: String = ""
    //UTF-8编码的字符串 (厂商比如 vivo 小米)
    var manufacturer: String = ""
    //UTF-8编码的字符串 (型号比如vivo X6S、小米6等  )
    var deviceModel: String = ""
    var sdkVersion = ""
    //包名："com.xxx.xxx"
    var packageName: String = ""
    //UTF-8编码的字符串 (操作系统版本 比如 android 7.1.2)
    var osVersion: String = ""

    /**
     * Returns the value for a rule key. Unknown keys yield an empty string, so a rule that names
     * one matches only an empty expected value.
     */
    fun get(key: String): String {
        var v = ""
        when (key) {
            "deviceId" -> {
                if (deviceId.isEmpty()) deviceId = SDKInfo.deviceId()
                v = deviceId
            }
            "deviceFp" -> {
                if (deviceFp.isEmpty()) deviceFp = DeviceFPProxy.getInstance()?.obtain() ?: ""
                v = deviceFp
            }
            "uid" -> {
                if (uid.isEmpty()) uid = getUidSafely()
                v = uid
            }
            "manufacturer" -> v = manufacturer
            "deviceModel" -> v = deviceModel
            "packageName" -> v = packageName
            "sdkVersion" -> v = sdkVersion
            "osVersion" -> v = osVersion
        }
        return v
    }

    /**
     * Any exception from the callback is logged and swallowed, and empty is returned, so the next
     * get for uid tries again.
     */
    private fun getUidSafely(): String {
        var uid = ""
        try {
            uid = this.getUid.invoke() ?: ""
        } catch (throwable: Throwable) {
            ComboLog.i("DrmManager:getUid Ex")
        }
        return uid
    }

    val getUid = getUidCallback

    init {
        deviceId = SDKInfo.deviceId()
        deviceFp = DeviceFPProxy.getInstance()?.obtain() ?: ""
        // These values are stored URL-encoded with the one-argument URLEncoder.encode, which uses
        // the platform default charset, so list entries must use the encoded form to match.
        manufacturer = URLEncoder.encode(DeviceUtils.getDeviceManufacturer())
        deviceModel = URLEncoder.encode(DeviceUtils.getDeviceModel())
        sdkVersion = SDKInfo.getComboVersion()
        packageName = ComboApplication.getContext().packageName
        osVersion = URLEncoder.encode(DeviceUtils.getDeviceVersion())
    }

}
