/*
 * Data holder for the four texts shown in a permission dialog.
 */
package com.landaren.platform.account.sdk.utils

data class PermissionTipsUIParam(
    var titleText: String,
    var tipsText: String,
    var cancelButtonText: String,
    var confirmButtonText: String
)
