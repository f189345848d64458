/*
 * Kinds of custom dialogs, each carrying a fixed integer value.
 */
package com.landaren.platform.account.sdk.ui

enum class PorteCustomDialogType(val value: Int) {
    RISK_DIALOG(1),
    PROTECT_BAN_DIALOG(2),
    CAMERA_PERMISSION_DIALOG(3),
    CAMERA_GO_SETTING_DIALOG(4)
}
