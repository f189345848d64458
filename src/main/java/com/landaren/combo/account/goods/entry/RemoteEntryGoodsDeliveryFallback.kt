package com.landaren.combo.account.goods.entry

import com.google.gson.annotations.SerializedName

/**
 * 商品发货回落模型 Entry
 */
data class RemoteEntryGoodsDeliveryFallback(
    @SerializedName("item_id")
    val itemId: String?,
    @SerializedName("count")
    val count: Int?
)
