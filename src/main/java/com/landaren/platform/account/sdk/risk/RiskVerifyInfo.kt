/*
 * Holds the action ticket and verify string, which Gson reads from the action_ticket and
 * verify_str keys.
 */
package com.landaren.platform.account.sdk.risk

import com.google.gson.annotations.SerializedName

internal data class RiskVerifyInfo(
    @SerializedName("action_ticket")
    val actionTicket: String,
    @SerializedName("verify_str")
    val verifyStr: String
)
