/*
 * Turns a JSON list of products, each with a product_id and price_tier, into display prices taken
 * from the server's price tiers. fetchProductList first asks the getCurrencyAndCountryByIP
 * endpoint for the current tier version and compares it with the tiers cached in PriceTierSP under
 * country CN and the chosen currency. On a match the cached tiers are used; otherwise
 * listPriceTierV2 downloads them, with one CNY fallback, and the result is cached.
 * handlePriceTierData then matches products to tiers and reports the outcome through the caller's
 * callback, plus tracePay and Kibana reports.
 */
package com.landaren.combo.account.price

import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.trace.KibanaDataReport
import org.json.JSONArray
import org.json.JSONObject

/**
 * 档位标准
 */
object PriceTierManager {

    /**
     * Cached tiers are always stored and looked up under this country, whatever country the server
     * suggests.
     */
    const val defaultCurrency = "CNY"
    const val defaultCountry = "CN"

    /**
     * Outcome of the version check: NO_NEED_UPDATE only when the server's version equals the
     * cached one for the same currency.
     */
    enum class TierVersionResult {
        NEED_UPDATE,
        NO_NEED_UPDATE,
    }

    enum class TierListResult {
        SUCCEED,
        FAILED,
    }

    /**
     * 是否使用 V2 接口
     */
    fun useV2Interface(): Boolean {
        // Defaults to true, so a missing key or a value that is not a Boolean (the cast throws and
        // is caught) both enable V2.
        var enable = true
        try {
            enable = (ConfigCenter.prodConfig().config.get("list_price_tierv2_enable") ?: true) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return enable
    }

    /**
     * 一次性接口调用防护 避免重复调用
     */
    private var retried = false

    /**
     * Entry point: data must be a JSON array string; unparsable JSON throws inside the try and is
     * reported through onFailed.
     */
    fun fetchProductList(currency: String?, data: String?, callback: ComboLoginManager.IFetchProductListCallback) {
        // Reset here; each product list request gets its own single CNY retry, bounded by the
        // requested currency rather than by this shared flag.
        retried = false
        try {
            val paramData: JSONArray = JSONArray(data)
            if (paramData.length() == 0) {
                callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, RuntimeException("getProductList failed: param data is empty"))
                return
            }

            // tracePay(0, 1) marks the start; every path below ends with tracePay(0, 3) on failure
            // or tracePay(0, 2) on success.
            MDKTracker.tracePay(0, 1)

            // A null or empty currency becomes CNY, e.g. passing "" reads and writes the CN/CNY
            // cache entry.
            val tmpCurrency: String = if (currency == null || currency.isEmpty()) defaultCurrency else currency!!
            getPriceTierVersion(tmpCurrency) { versionRet ->
                if (versionRet === TierVersionResult.NO_NEED_UPDATE) {
                    // 不需要更新本地价格档位 直接使用本地数据
                    val localPriceTier = PriceTierSP.getPriceTier(defaultCountry, tmpCurrency)
                    // The version matched, but the cached entry can no longer be read, so this
                    // fails rather than falling back to the network.
                    if (localPriceTier == null) {
                        kibanaReport("read local price tier data failed!")
                        callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, RuntimeException("getProductList failed: local price tier error"))
                        MDKTracker.tracePay(0, 3)
                    } else {
                        kibanaReport("use local price tier data")
                        handlePriceTierData(tmpCurrency, paramData, localPriceTier, callback)
                    }
                } else {
                    //从网络获取档位接口
                    kibanaReport("fetch network price tier")
                    listPriceTierV2(defaultCountry, tmpCurrency) { listRet, entity ->
                        if (listRet !== TierListResult.FAILED && entity != null && entity.tiers.size != 0) {
                            // Saved under the requested currency even when the tiers came from the
                            // CNY fallback, so a USD request can cache CNY tiers under the USD
                            // key.
                            PriceTierSP.savePriceTier(defaultCountry, tmpCurrency, entity)
                            handlePriceTierData(tmpCurrency, paramData, entity, callback)
                        } else {
                            callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, RuntimeException("getProductList failed: api error"))
                            MDKTracker.tracePay(0, 3)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            val msg = "getProductList failed: $e"
            callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, RuntimeException(msg))
            MDKTracker.tracePay(0, 3)
            ComboLog.w(msg, e)
        }
    }

    /**
     * 获取价格档位
     */
    internal fun listPriceTierV2(country: String, currency: String, callback: (TierListResult, PlatformApiServer.PriceTierListV2Entity?) -> Unit) {

        // Empty success answers trigger the CNY fallback below; transport or server failures go
        // straight to FAILED with no retry.
        val requestCallback = object : ComboResponseCallback<PlatformApiServer.PriceTierListV2Entity>() {
            override fun onSuccess(response: PlatformApiServer.PriceTierListV2Entity?) {
                if (response != null && response.tiers.size != 0) {
                    callback(TierListResult.SUCCEED, response)
                } else {
                    // Only one fallback to CNY per fetchProductList call: the fallback itself asks
                    // for CNY, so a second empty CNY answer ends in FAILED instead of looping.
                    if (currency != "CNY") {
                        // 如果不是人民币 重试一次人民币档位接口
                        retried = true
                        kibanaReport("retry list price tier, currency is $currency")
                        // The fallback always uses country CN and the same callback, so the caller
                        // sees only the final result.
                        listPriceTierV2(defaultCountry, "CNY", callback)
                    } else {
                        callback(TierListResult.FAILED, null)
                    }
                }
            }

            override fun onFailure(errCode: Int, t: Throwable) {
                callback(TierListResult.FAILED, null)
                ComboLog.w("listPriceTierV2 failed! code: $errCode msg: ${t.message}")
            }

        }

        // Sends country, currency and the current game_biz as query parameters on top of the
        // common headers.
        val builder = ComboNetClient.default().requestWithUrlId("listPriceTierV2")
                .withRequestConfig {
                    it.queries("country" to country,
                            "currency" to currency,
                            "game_biz" to ConfigCenter.currentConfig().gameBiz)
                    return@withRequestConfig ComboNetClient.fullCommonHeader(it)
                }

        builder.enqueue(requestCallback)
    }

    /**
     * The currency is not sent to the server; it only picks which cached entry the returned
     * version is compared with.
     */
    private fun getPriceTierVersion(currency: String, callback: (TierVersionResult) -> Unit) {
        ComboNetClient.default().requestWithUrlId("getCurrencyAndCountryByIP")
                .withRequestConfig {
                    val map = HashMap<String, String>()
                    // Posts an empty body, so the server answers from request context alone.
                    it.post(map)
                    return@withRequestConfig ComboNetClient.fullCommonHeader(it)
                }
                .enqueue(object : ComboResponseCallback<PlatformApiServer.SuggestCurrencyEntity>() {
                    override fun onSuccess(response: PlatformApiServer.SuggestCurrencyEntity?) {
                        // A missing version is treated as needing an update, so the client
                        // downloads fresh tiers instead of trusting the cache.
                        if (response == null || response.tierVersion.isNullOrEmpty()) {
                            callback(TierVersionResult.NEED_UPDATE)
                            return
                        }
                        if (hasLocalTierVersion(currency, response.tierVersion)) {
                            callback(TierVersionResult.NO_NEED_UPDATE)
                        } else {
                            callback(TierVersionResult.NEED_UPDATE)
                        }
                    }

                    // Network errors also mean NEED_UPDATE, sending the flow to listPriceTierV2
                    // rather than failing outright.
                    override fun onFailure(errCode: Int, t: Throwable) {
                        callback(TierVersionResult.NEED_UPDATE)
                        ComboLog.w("getCurrencyAndCountryByIP failed! code: $errCode msg: ${t.message}")
                    }

                })

    }

    //判断本地是否有对应的 tier version
    internal fun hasLocalTierVersion(currency: String, tierVersion: String): Boolean {
        // A cache entry with no tiers counts as absent, so it can never satisfy a version match.
        val localPriceTier = PriceTierSP.getPriceTier(defaultCountry, currency)
        return if (localPriceTier != null) {
            if (localPriceTier.tiers.size == 0) {
                false
            } else {
                tierVersion == localPriceTier.tierVersion
            }
        } else {
            false
        }
    }


    /**
     * For each input product, scans the tiers in order and takes the first tier whose tierId
     * equals the product's price_tier and whose first price is non-empty; each match is added
     * once, in input order.
     */
    internal fun handlePriceTierData(currency: String, paramData: JSONArray, response: PlatformApiServer.PriceTierListV2Entity, callback: ComboLoginManager.IFetchProductListCallback) {
        val list: MutableList<HashMap<String, String?>> = ArrayList()
        //遍历输入参数
        var i: Int = 0
        val length: Int = paramData.length()
        while (i < length) {
            // Elements that are not objects, or lack product_id or price_tier, are skipped
            // silently rather than failing the whole request.
            val jsonObject: JSONObject? = paramData.optJSONObject(i)
            if (jsonObject != null) {
                val name: String = jsonObject.optString("product_id")
                val priceTierFromJson: String = jsonObject.optString("price_tier")
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(priceTierFromJson)) {
                    //遍历价格档位
                    var j: Int = 0
                    val size: Int = response.getTiers().size
                    while (j < size) {
                        //当前档位
                        val currentTier: PlatformApiServer.PriceTierTEntity? = response.getTiers().get(j)
                        if (currentTier != null) {
                            val currentTierId: String? = currentTier.tierId
                            val tPrices: MutableList<PlatformApiServer.PriceTierEntity>? = currentTier.gettPrice()
                            if (!TextUtils.isEmpty(currentTierId) && tPrices != null && !tPrices.isEmpty()) {
                                // 取档位的第一个价格
                                val targetTPriceEntity: PlatformApiServer.PriceTierEntity? = tPrices.get(0)
                                if (targetTPriceEntity != null) {
                                    val targetPrice: String? = targetTPriceEntity.price
                                    val symbol: String? = targetTPriceEntity.symbol
                                    if (!TextUtils.isEmpty(targetPrice) && TextUtils.equals(currentTierId, priceTierFromJson)) {
                                        //匹配到价格档位 跳出档位循环
                                        val map: HashMap<String, String?> = hashMapOf()
                                        map.put("priceTier", priceTierFromJson)
                                        map.put("productIdentifier", name)
                                        map.put("price", targetPrice)
                                        // The price is in hundredths: price "600" with symbol "¥"
                                        // gives showPrice "¥6.00", while price stays "600".
                                        val showPrice: String = symbol + StringUtils.safeFormat("%.2f", targetPrice?.toDouble()!!.div(100))
                                        map.put("showPrice", showPrice)
                                        map.put("currencySymbol", symbol)
                                        map.put("countryCode", targetTPriceEntity.country)
                                        // Falls back to the requested currency when the tier's
                                        // price carries none.
                                        map.put("currencyCode", if (TextUtils.isEmpty(targetTPriceEntity.currency)) currency else targetTPriceEntity.currency)
                                        list.add(map)
                                        // Stops at the first matching tier, so a duplicated tierId
                                        // later in the list is never used for this product.
                                        break
                                    }
                                }
                            }
                        }
                        j++
                    }
                }
            }
            i++
        }
        // Succeeds if at least one product matched; unmatched products are simply missing from the
        // result list.
        if (list.isEmpty()) {
            callback.onFailed(IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, RuntimeException("getProductList failed: not find available price_tier"))
            MDKTracker.tracePay(0, 3)
        } else {
            callback.onSuccess(list)
            MDKTracker.tracePay(0, 2)
        }

    }


    internal fun kibanaReport(msg: String) {
        // Each message is sent as a single price_tier_msg field.
        val params: HashMap<String, Any> = hashMapOf("price_tier_msg" to msg)
        KibanaDataReport.getInstance().report(params)
    }
}
