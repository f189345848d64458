package com.landaren.platform.account.sdk.risk

import com.google.gson.annotations.SerializedName

/**
 *
 * 风控对象
 */
internal data class RiskVerifyParam(
    @SerializedName("ticket")
    val ticket: String,
    @SerializedName("verify_type")
    val verifyType: String
)
