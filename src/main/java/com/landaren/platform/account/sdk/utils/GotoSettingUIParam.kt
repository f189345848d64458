package com.landaren.platform.account.sdk.utils

/**
 * The four texts of the dialog that sends the user to the system settings after a permission was
 * denied: title, explanation, and the labels of the negative and positive buttons.
 */
data class GotoSettingUIParam(
    var titleText: String,
    var tipsText: String,
    var cancelButtonText: String,
    var confirmButtonText: String
)
