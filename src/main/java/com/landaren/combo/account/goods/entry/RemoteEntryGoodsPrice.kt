/*
 * Holds one goods price as read by Gson from remote JSON. Every field is nullable, so any missing
 * key arrives as null and each reader must check for it.
 */
package com.landaren.combo.account.goods.entry

import com.google.gson.annotations.SerializedName

/**
 * The amount stays as raw text next to an integer amount_decimal and ready-made display strings
 * for the current and original price.
 */
data class RemoteEntryGoodsPrice(
    @SerializedName("amount")
    val amount: String?,
    @SerializedName("amount_decimal")
    val amountDecimal: Int?,
    @SerializedName("amount_display")
    val amountDisplay: String?,
    @SerializedName("currency")
    val currency: String?,
    @SerializedName("currency_symbol")
    val currencySymbol: String?,
    @SerializedName("tier")
    val tier: String?,

    @SerializedName("original_amount_display")
    val originalAmountDisplay: String?,
)
