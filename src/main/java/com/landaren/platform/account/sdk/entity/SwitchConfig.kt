/*
 * Holds the resolved on/off state of five login-screen entries, built by
 * SwitchStatusEntity.matchSwitchConfig with each flag already decided for one app version.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

/**
 * Its serialized names match the keys used in SwitchStatusMap, one per switch.
 */
data class SwitchConfig(
    /** 账号申诉入口是否开启 */
    @SerializedName("account_appeal_entry")
    val hasAccountAppeal: Boolean,
    /** 一键登录是否开启 */
    @SerializedName("one_click_login")
    val hasOneKeyLogin: Boolean,
    /** 短信登录入口是否开启 */
    @SerializedName("sms_login_tab")
    val hasSmsLogin: Boolean,
    /** 密码登录入口是否开启 */
    @SerializedName("pwd_login_tab")
    val hasPwdLogin: Boolean,
    /** 找回密码入口是否开启 */
    @SerializedName("password_reset_entry")
    val hasFindPassword: Boolean
)
