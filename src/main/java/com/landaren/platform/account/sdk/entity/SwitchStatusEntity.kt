/*
 * Reduces the server's per-switch map to a plain SwitchConfig for one app version, so callers
 * never handle missing entries.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

internal data class SwitchStatusEntity(
    @SerializedName("switch_status_map")
    val statusMap: SwitchStatusMap?
) {

    /**
     * 按应用版本匹配开关配置，缺失的开关视为关闭
     */
    fun matchSwitchConfig(appVerison: String): SwitchConfig {
        // A null map or a null entry both give false, so a response without switch_status_map
        // turns all five entries off.
        return SwitchConfig(
            hasAccountAppeal = statusMap?.accountAppealConfig?.isEnable(appVerison) ?: false,
            hasOneKeyLogin = statusMap?.oneKeyLoginConfig?.isEnable(appVerison) ?: false,
            hasSmsLogin = statusMap?.smsLoginConfig?.isEnable(appVerison) ?: false,
            hasPwdLogin = statusMap?.pwdLoginConfig?.isEnable(appVerison) ?: false,
            hasFindPassword = statusMap?.passwordResetConfig?.isEnable(appVerison) ?: false
        )
    }
}
