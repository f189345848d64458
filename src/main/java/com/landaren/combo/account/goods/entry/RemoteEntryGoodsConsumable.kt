package com.landaren.combo.account.goods.entry

import com.google.gson.annotations.SerializedName

/**
 * 商品的 Consumable Entry
 */
data class RemoteEntryGoodsConsumable(
    @SerializedName("count")
    val count: Int?,
    @SerializedName("reset_mode")
    val resetMode: Int?,
    @SerializedName("cycle_count")
    val cycleCount: Int?,
    @SerializedName("purchased_count")
    val purchasedCount: Int?,
    @SerializedName("reset_until")
    val resetUtil: String?
)
