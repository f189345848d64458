/*
 * Reports each step of the real-person verification flow through
 * PorteReportUtils.reportRealPerson. Each report passes a step number from 1 to 6. Steps 3, 5 and
 * 6 also pass an outcome, 1 for success or 2 for failure, and the other steps pass null.
 */
package com.landaren.platform.account.sdk.login.realperson

import com.landaren.platform.account.sdk.report.PorteReportUtils

internal object RealPersonTracking {

    /**
     * 实人认证开始
     */
    fun realPersonStart() {
        PorteReportUtils.reportRealPerson(1, null)
    }

    /**
     * 调起权限
     */
    fun realPersonCallPermission() {
        PorteReportUtils.reportRealPerson(2, null)
    }

    /**
     * 开启权限成功
     */
    fun realPersonCallPermissionSucceed() {
        PorteReportUtils.reportRealPerson(3, 1)
    }

    /**
     * 开启权限失败
     */
    fun realPersonCallPermissionFailed() {
        PorteReportUtils.reportRealPerson(3, 2)
    }

    /**
     * 调起实人 SDK
     */
    fun realPersonCallRPSDK() {
        PorteReportUtils.reportRealPerson(4, null)
    }

    /**
     * 拍脸成功
     */
    fun realPersonRPVerifySucceed() {
        PorteReportUtils.reportRealPerson(5, 1)
    }

    /**
     * 拍脸失败
     */
    fun realPersonRPVerifyFailed(aliCode: String?) {
        // The face-check failure code goes into an extra map under the AliCode key. A null code
        // becomes an empty string, so the report always has the key.
        val ext = hashMapOf<String, Any>()
        ext["AliCode"] = aliCode ?: ""
        PorteReportUtils.reportRealPerson(5, 2, ext)
    }

    /**
     * 实人认证成功
     */
    fun realPersonSucceed() {
        PorteReportUtils.reportRealPerson(6, 1)
    }

    /**
     * 实人认证失败
     */
    fun realPersonFailed() {
        PorteReportUtils.reportRealPerson(6, 2)
    }
}
