package com.landaren.combo.account.goods.entry

import com.google.gson.annotations.SerializedName

/**
 * 商品的 BP Entry
 */
data class RemoteEntryGoodsBP(
    @SerializedName("type")
    val type: String?
)
