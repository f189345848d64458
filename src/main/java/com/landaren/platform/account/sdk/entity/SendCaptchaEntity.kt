/*
 * Gson-mapped reply to a captcha request: whether a new code was sent, the countdown, and the
 * action type.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

data class SendCaptchaEntity(
    @SerializedName("sent_new")
    val isNew: Boolean,

    @SerializedName("countdown")
    val count: Int,

    @SerializedName("action_type")
    val actionType: String?
)
