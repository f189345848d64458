/*
 * Plain mutable holder for device and client fields; strings default to empty, the two sci
 * counters to zero and platform to "android".
 */
package com.landaren.platform.account.sdk.report

class DeviceInfo {
    var sciX = 0

    var sciY = 0

    var ip: String = ""

    var platform = "android"

    var clientType = ""

    var systemInfo: String = ""

    var deviceId: String = ""

    var sourceDeviceId: String = ""

    var deviceFp: String = ""

    var deviceName: String = ""

    var deviceModel: String = ""

    var cps = ""

    var registerCPS = ""

    var bundleId: String = ""

    var isp: String = ""
}
