/*
 * Gson-mapped response holding an action ticket, user info and an untyped verify-info value, all
 * nullable.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

data class ActionTicketEntity(
    @SerializedName("action_ticket")
    val actionTicket: String?,
    @SerializedName("user_info")
    val userInfoEntity: UserInfoEntity?,
    @SerializedName("verify_info")
    val verifyInfoEntity: Any?
)
