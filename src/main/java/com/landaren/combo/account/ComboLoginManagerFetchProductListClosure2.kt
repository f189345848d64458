/*
 * Turns the price-tier response into the product list the caller asked for. Each requested entry
 * in paramData with a product_id and a price_tier is matched by tier id against the response's
 * tiers. The first price of the matching tier supplies the price, display price, symbol, country
 * and currency. realCurrency is shared across entries, and across calls if the caller reuses it.
 * Outcomes go to IFetchProductListCallback, with MDKTracker.tracePay(0, 2) on success and
 * tracePay(0, 3) on failure.
 */
package com.landaren.combo.account

import android.text.TextUtils
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray

/**
 * @功能 查询产品列表的API请求的回调的封装
 */
class ComboLoginManagerFetchProductListClosure2(
    private val callback: ComboLoginManager.IFetchProductListCallback,
    private val paramData: JSONArray,
    private val realCurrency: AtomicReference<String?>
) : ComboResponseCallback<PlatformApiServer.PriceTierListEntity>() {

    /**
     * Index 0 redirects onSuccess and index 1 redirects onFailure; a redirected call skips the
     * matching and tracing.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }


    override fun onSuccess(response: PlatformApiServer.PriceTierListEntity?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, response)
            return
        }
        // A null body is treated like a failed request: same code, same message, same trace.
        if (response == null) {
            callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, RuntimeException("getProductList failed: api error"))
            MDKTracker.tracePay(0, 3)
            return
        }
        val productList = ArrayList<HashMap<String, Any?>>()

        // optJSONObject gives null for elements that are not objects, and those are skipped.
        for (i in 0 until paramData.length()) {
            val dataJson = paramData.optJSONObject(i) ?: continue

            val productIdentifier = dataJson.optString("product_id")
            val priceTier = dataJson.optString("price_tier")
            // Entries missing either field are dropped without failing the whole list.
            if (TextUtils.isEmpty(productIdentifier) || TextUtils.isEmpty(priceTier)) {
                continue
            }

            for (tTier in response.tiers) {
                if (tTier == null) {
                    continue
                }
                val tierId = tTier.tierId
                val priceTierList = tTier.gettPrice()

                // Tiers with no id or no prices can never match and are skipped.
                if (TextUtils.isEmpty(tierId) || priceTierList.isNullOrEmpty()) {
                    continue
                }

                // Only the first price entry of a tier is used; a null first entry skips that
                // tier.
                val priceEntity = priceTierList[0] ?: continue
                val price = priceEntity.price
                val symbol = priceEntity.symbol
                // A tier with an empty price is passed over, so a later tier with the same id can
                // still match.
                if (!TextUtils.isEmpty(price) && TextUtils.equals(tierId, priceTier)) {
                    val entity: HashMap<String, Any?> = hashMapOf()
                    entity.put("priceTier", priceTier)
                    entity.put("productIdentifier", productIdentifier)
                    entity.put("price", price)
                    entity.put("showPrice", symbol + StringUtils.safeFormat("%.2f", price.toDouble() / 100))
                    entity.put("currencySymbol", symbol)
                    entity.put("countryCode", priceEntity.country)
                    val currency = priceEntity.currency
                    // An empty currency leaves realCurrency unchanged, so the entry gets the
                    // currency set by an earlier product or the reference's initial value.
                    if (!TextUtils.isEmpty(currency)) {
                        realCurrency.set(currency)
                    }
                    entity.put("currencyCode", realCurrency.get())
                    productList.add(entity)
                    // Only the first matching tier is taken, so each requested entry yields at
                    // most one product; a duplicate entry in paramData yields a duplicate product.
                    break
                }
            }

        }
        // An empty list is reported as a failure even though the request itself succeeded, for
        // example when no requested price_tier matches any tier.
        if (productList.isEmpty()) {
            callback.onFailed(
                IAccountModule.PAY_GET_PRODUCT_LIST_FAILED,
                RuntimeException("getProductList failed: not find available price_tier")
            )
            MDKTracker.tracePay(0, 3)
        } else {
            callback.onSuccess(productList)
            MDKTracker.tracePay(0, 2)
        }
    }

    /**
     * A request failure reports the same code and message as a null response, whatever errCode or
     * t hold.
     */
    override fun onFailure(errCode: Int, t: Throwable) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, errCode, t)
            return
        }
        callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, RuntimeException("getProductList failed: api error"))
        MDKTracker.tracePay(0, 3)
    }


}
