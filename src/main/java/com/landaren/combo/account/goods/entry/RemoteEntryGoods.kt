/*
 * Describes one goods entry received as JSON, with Gson binding each property to the key in its
 * SerializedName annotation and keeping price, virtual currency, vip, bp, delivery fallback and
 * consumable details in nested types.
 */
package com.landaren.combo.account.goods.entry

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key absent from the JSON leaves that property null. The
 * annotation, not the Kotlin name, decides which key is read, so launcherEndTime still takes
 * launch_end_time. Only purchaseEligible and purchaseIneligibleCode are var, so they can be
 * changed after parsing.
 */
data class RemoteEntryGoods(
    @SerializedName("goods_id")
    val goodsId: String?,
    @SerializedName("goods_name")
    val goodsName: String?,
    @SerializedName("goods_desc")
    val goodsDesc: String?,
    @SerializedName("goods_type")
    val goodsType: String?,
    @SerializedName("item_id")
    val itemId: String?,
    @SerializedName("launch_start_time")
    val launchStartTime: String?,
    @SerializedName("launch_end_time")
    val launcherEndTime: String?,
    @SerializedName("icon_url")
    val iconUrl: String?,
    @SerializedName("display_priority")
    val disPlayPriority: Int?,
    @SerializedName("purchase_eligible")
    var purchaseEligible: Boolean?,
    @SerializedName("purchase_ineligible_reason")
    val purchaseIneligibleReason: String?,
    @SerializedName("purchase_ineligible_code")
    var purchaseIneligibleCode: Int?,
    @SerializedName("level_min")
    val levelMin: Int?,
    @SerializedName("price")
    val price: RemoteEntryGoodsPrice?,
    @SerializedName("virtual_currency")
    val virtualCurrency: RemoteEntryGoodsVirtualCurrency?,
    @SerializedName("vip")
    val vip: RemoteEntryGoodsVip?,
    @SerializedName("bp")
    val bp: RemoteEntryGoodsBP?,
    @SerializedName("delivery_fallback")
    val deliveryFallback: RemoteEntryGoodsDeliveryFallback?,
    @SerializedName("consumable")
    val consumable: RemoteEntryGoodsConsumable?,
    @SerializedName("no_discount_goods_id")
    val noDiscountGoodsId: String?,
    @SerializedName("official_goods_id")
    val officialGoodsId: String?
)
