package com.landaren.combo.account.goods.entry

import com.google.gson.annotations.SerializedName

/**
 * 商品列表
 */
data class RemoteEntryGoodsList(
    @SerializedName("goods_list")
    val goodsList: List<RemoteEntryGoods>?
)
