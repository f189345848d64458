/*
 * Gson-mapped holder for a response's nullable action_ticket field.
 */
package com.landaren.platform.account.sdk.login.tap

import com.google.gson.annotations.SerializedName

data class TapActionTicketEntity(
    @SerializedName("action_ticket")
    val actionTicket: String?
)
