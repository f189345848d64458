package com.landaren.platform.account.sdk.login.realperson

import com.google.gson.annotations.SerializedName

/**
 * Function: 用户实名信息
 */
data class RealnameInfoEntity(
        @SerializedName("identity_card")
        val identityCard: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("realname_status")
        val realnameStatus: Int,
        @SerializedName("realp_status")
        val realpStatus: Int,
        @SerializedName("realname_modified")
        val realnameModified: Boolean
)
