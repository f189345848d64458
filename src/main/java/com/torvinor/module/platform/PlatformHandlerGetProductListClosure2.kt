/*
 * Matches the game's product list in paramData against the price tiers the server returned, and
 * reports the outcome as login_get_product_list through CallbackManager. Each entry that has both
 * product_id and price_tier is paired with the first server tier whose tierId equals that
 * price_tier and whose first price entry has a price. Each such pair becomes one map of price and
 * currency fields. Code 0 with the list is reported if any product matched, otherwise -118.
 * MDKTracker.tracePay records 2 on success and 3 on every failure path.
 */
package com.torvinor.module.platform

import android.text.TextUtils
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.common.ComboResponseCallback
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray

class PlatformHandlerGetProductListClosure2(
        private val paramData: JSONArray,
        private val currencyRef: AtomicReference<String?>
) : ComboResponseCallback<PlatformApiServer.PriceTierListEntity>() {
    override fun onFailure(errCode: Int, t: Throwable) {
        CallbackManager.instance.callOtherResult(
                "login_get_product_list",
                -118,
                "getProductList failed | api error"
        )
        MDKTracker.tracePay(0, 3)
    }

    override fun onSuccess(data: PlatformApiServer.PriceTierListEntity?) {
        if (data == null) {
            CallbackManager.instance.callOtherResult(
                    "login_get_product_list",
                    -118,
                    "getProductList failed | api error"
            )
            MDKTracker.tracePay(0, 3)
            return
        }

        val productList = arrayListOf<HashMap<String, Any?>>()
        // The outer loop runs over the game's products, and for each one the inner loop looks for
        // its tier.
        for (i in 0 until paramData.length()) {
            // Entries that are not JSON objects are skipped without failing the whole list.
            val dataJson = paramData.optJSONObject(i) ?: continue
            val gameProductId = dataJson.optString("product_id")
            val gameProductPriceTier = dataJson.optString("price_tier")
            // optString yields an empty string when a key is missing, so a product without an id
            // or tier is skipped here.
            if (TextUtils.isEmpty(gameProductId) || TextUtils.isEmpty(gameProductPriceTier)) {
                continue
            }
            // Null tiers, tiers without an id and tiers without a usable first price entry are
            // skipped, and only the first price entry is ever read.
            for (j in 0 until data.tiers.size) {
                if (data.tiers[j] == null) {
                    continue
                }
                val tierId = data.tiers[j]!!.tierId
                val priceList = data.tiers[j]!!.gettPrice()
                if (TextUtils.isEmpty(tierId) || priceList == null || priceList.isEmpty() ||
                        priceList[0] == null) {
                    continue
                }
                val price = priceList[0]!!.price
                val symbol = priceList[0]!!.symbol
                // A tier is skipped if its price is empty or its id differs from the product's
                // price_tier.
                if (TextUtils.isEmpty(price) ||
                        !TextUtils.equals(tierId, gameProductPriceTier)) {
                    continue
                }
                val productMap = hashMapOf<String, Any?>()
                productMap["priceTier"] = gameProductPriceTier
                productMap["productIdentifier"] = gameProductId
                productMap["price"] = price
                // The price is divided by 100 and formatted with two decimals, so a price of 499
                // with symbol $ gives $4.99.
                productMap["showPrice"] =
                        symbol + StringUtils.safeFormat("%.2f", price.toDouble() / 100)
                productMap["currencySymbol"] = symbol
                productMap["countryCode"] = priceList[0]!!.country
                val currency = priceList[0]!!.currency
                // currencyRef is shared across all products. A non-empty currency replaces
                // whatever it held before.
                if (!TextUtils.isEmpty(currency)) {
                    currencyRef.set(currency)
                }
                // If this tier has no currency, the value left by an earlier tier, or the
                // reference's starting value, is used, and that can be null.
                productMap["currencyCode"] = currencyRef.get()
                productList.add(productMap)
                // Only the first matching tier is used for each product. A product_id that appears
                // twice in paramData adds two entries.
                break
            }
        }
        // An empty list covers both cases: no products in paramData, or no product that matched a
        // tier.
        if (productList.isEmpty()) {
            CallbackManager.instance.callOtherResult(
                    "login_get_product_list",
                    -118,
                    "getProductList failed | not find available price_tier"
            )
            MDKTracker.tracePay(0, 3)
        } else {
            CallbackManager.instance.callOtherResult(
                    "login_get_product_list",
                    0,
                    "getProductList succeed",
                    productList
            )
            MDKTracker.tracePay(0, 2)
        }
    }
}
