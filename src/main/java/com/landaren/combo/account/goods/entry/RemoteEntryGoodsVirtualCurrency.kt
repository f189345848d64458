/*
 * Gson holder for virtual currency goods: a base count, a bonus count, a one-time bonus
 * eligibility flag and a bonus icon URL, each null when absent.
 */
package com.landaren.combo.account.goods.entry

import com.google.gson.annotations.SerializedName

data class RemoteEntryGoodsVirtualCurrency(
    @SerializedName("count")
    val count: Int?,
    @SerializedName("count_bonus")
    val countBonus: Int?,
    @SerializedName("bonus_once_eligible")
    val bonusOnceEligible: Boolean?,
    @SerializedName("bonus_icon_url")
    val bonusIconUrl: String?,
)
