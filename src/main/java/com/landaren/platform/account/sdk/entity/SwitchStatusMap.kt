/*
 * Mirrors the switch_status_map JSON object; each key holds an EnableConfig that
 * SwitchStatusEntity asks whether it applies to the current app version.
 */
package com.landaren.platform.account.sdk.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from renaming or removing the fields Gson fills by reflection.
 */
@Keep
public data class SwitchStatusMap(
    /** 账号申诉入口开关 */
    @SerializedName("account_appeal_entry")
    val accountAppealConfig: EnableConfig?,
    /** 一键登录开关 */
    @SerializedName("one_click_login")
    val oneKeyLoginConfig: EnableConfig?,
    /** 短信登录入口开关 */
    @SerializedName("sms_login_tab")
    val smsLoginConfig: EnableConfig?,
    /** 密码登录入口开关 */
    @SerializedName("pwd_login_tab")
    val pwdLoginConfig: EnableConfig?,
    /** 找回密码入口开关 */
    @SerializedName("password_reset_entry")
    val passwordResetConfig: EnableConfig?
)
