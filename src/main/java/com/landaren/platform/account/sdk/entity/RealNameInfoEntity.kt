/*
 * Gson-mapped real-name prompt: whether verification is required, with the action type and ticket
 * that go with it.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

data class RealNameInfoEntity(

    @SerializedName("required")
    val required: Boolean,

    @SerializedName("action_type")
    val actionType: String?,

    @SerializedName("action_ticket")
    val actionTicket: String?

)
