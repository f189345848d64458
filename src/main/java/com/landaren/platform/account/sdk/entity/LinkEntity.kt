/*
 * Gson-mapped record of one linked third-party account: its nickname, third-party label and union
 * id, each possibly null.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

data class LinkEntity(

    @SerializedName("nickname")
    val nickname: String?,

    @SerializedName("thirdparty")
    val thirdparty: String?,

    @SerializedName("union_id")
    val unionId: String?
)
