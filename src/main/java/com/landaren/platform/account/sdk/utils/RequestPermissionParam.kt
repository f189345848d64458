/*
 * Holds one permission request: its code, permission, tips and settings UI options, and an
 * optional result callback.
 */
package com.landaren.platform.account.sdk.utils

data class RequestPermissionParam(
    var requestCode: Int,
    var permission: String,
    var tipsUIParam: PermissionTipsUIParam,
    var gotoSettingUIParam: GotoSettingUIParam,
    var callback: RequestPermissionResultCallback?
)
