/*
 * Gson-mapped reactivation prompt: whether reactivation is required, plus its ticket.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

data class ReactivateInfoEntity(

    @SerializedName("required")
    val required: Boolean,

    @SerializedName("ticket")
    val ticket: String?

)
