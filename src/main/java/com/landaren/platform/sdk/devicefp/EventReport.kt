/*
 * Holds one process-wide optional event logger, null until something assigns it.
 */
package com.landaren.platform.sdk.devicefp

// 事件日志，需要业务方实现
object EventReport {
    var logger: IDeviceFingerLogger? = null
}
