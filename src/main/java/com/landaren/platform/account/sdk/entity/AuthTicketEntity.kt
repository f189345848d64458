/*
 * Gson-mapped response carrying one nullable ticket string.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

data class AuthTicketEntity(
    @SerializedName("ticket")
    val ticket: String?
)
