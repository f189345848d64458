/*
 * Loads the goods list from a normal API, from a CDN, or from the API with the CDN as a fallback,
 * choosing the route from list_goods_work_mode in the production config. fetchGoods picks the mode
 * and delegates to fetchGoodsFromRemote or fetchGoodsFromCDN, both of which request through
 * RemoteRepo and report to the caller's GoodsPlatformCallBack. The id and type filters arrive as
 * JSON array strings. API results go to onSuccess, while CDN results, after filtering and level
 * checks, go to onFailed with code 1000 and the list as data.
 */
package com.landaren.combo.account.goods

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.trace.MDKTracker
import com.google.gson.reflect.TypeToken
import com.landaren.combo.account.AccountModule
import com.landaren.combo.account.goods.constant.FetchGoodsWorkMode
import com.landaren.combo.account.goods.entry.RemoteEntryGoods
import com.landaren.combo.account.goods.entry.RemoteEntryGoodsList
import com.landaren.combo.account.goods.repository.RemoteRepo
import com.landaren.combo.account.goods.repository.RemoteRequestGoodsCallBack
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.utils.JSONHelper

object GoodsPlatform {

    fun fetchGoods(
        authKey: String?,
        authKeyVersion: String?,
        currency: String?,
        goodsIdList: String?,
        goodsTypeList: String?,
        callback: GoodsPlatformCallBack
    ) {
        val modeValue = ConfigCenter.prodConfig().config["list_goods_work_mode"]?.toString()
        val mode = try {
            when (modeValue?.toDouble()?.toInt()) {
                0 -> FetchGoodsWorkMode.ONLY_NORMAL_API
                1 -> FetchGoodsWorkMode.NORMAL_API_THEN_CDN
                2 -> FetchGoodsWorkMode.ONLY_CDN
                else -> FetchGoodsWorkMode.NORMAL_API_THEN_CDN
            }
        } catch (e: NumberFormatException) {
            ComboLog.w("list goods work mode format error:$e")
            FetchGoodsWorkMode.NORMAL_API_THEN_CDN
        }

        when (mode) {
            FetchGoodsWorkMode.ONLY_NORMAL_API -> {
                fetchGoodsFromRemote(authKey, authKeyVersion, currency, goodsIdList, goodsTypeList, callback = callback)
            }
            FetchGoodsWorkMode.ONLY_CDN -> {
                fetchGoodsFromCDN(currency, goodsIdList, goodsTypeList, callback)
            }
            FetchGoodsWorkMode.NORMAL_API_THEN_CDN -> {
                fetchGoodsFromRemote(
                    authKey,
                    authKeyVersion,
                    currency,
                    goodsIdList,
                    goodsTypeList,
                    needRequestCDNAfter = true,
                    callback = callback,
                )
            }
        }
    }

    /**
     * needRequestCDNAfter is true only on the NORMAL_API_THEN_CDN path. It decides whether a
     * network failure retries through the CDN.
     */
    private fun fetchGoodsFromRemote(
        authKey: String?,
        authKeyVersion: String?,
        currency: String?,
        goodsIdList: String?,
        goodsTypeList: String?,
        needRequestCDNAfter: Boolean = false,
        callback: GoodsPlatformCallBack
    ) {
        // A null or empty auth key fails at once, with no request and no CDN fallback, even when
        // needRequestCDNAfter is true.
        if (authKey.isNullOrEmpty()) {
            MDKTracker.traceGoodsPlatform(3, -1)
            callback.onFailed(IAccountModule.PAY_GET_GOODS_COMMON_ERROR, "auth_key is empty")
            return
        }
        // Both filter strings are parsed with this type, and a null string is passed on as "".
        val type = object : TypeToken<List<String>>() {}.type
        RemoteRepo.requestGoods(
            authKey,
            authKeyVersion,
            currency,
            JSONHelper.fromJSON(goodsIdList ?: "", type),
            JSONHelper.fromJSON(goodsTypeList ?: "", type),
            object : RemoteRequestGoodsCallBack {
                override fun onSuccess(response: RemoteEntryGoodsList?) {
                    val result = response?.goodsList
                    if (result != null) {
                        callback.onSuccess(result)
                    } else {
                        MDKTracker.traceGoodsPlatform(3, -1)
                        callback.onFailed(IAccountModule.PAY_GET_GOODS_COMMON_ERROR, "server response null")
                    }
                }

                override fun onFailed(code: Int, message: String?, netError: Boolean) {
                    // Errors are reported directly unless fallback was asked for and the failure
                    // came from the network. For example, code 4042 without a network error maps
                    // to PAY_GET_GOODS_SERVER_RESPONSE_ERROR, and code 500 maps to the common
                    // error.
                    if (!needRequestCDNAfter || netError.not()) {
                        MDKTracker.traceGoodsPlatform(3, code)
                        if (code in 4000..4999) {
                            callback.onFailed(IAccountModule.PAY_GET_GOODS_SERVER_RESPONSE_ERROR, message ?: "goods platform error,error code $code")
                        } else {
                            callback.onFailed(IAccountModule.PAY_GET_GOODS_COMMON_ERROR, message ?: "error unknown")
                        }
                        return
                    }
                    // Network failures fall back to the CDN goods list
                    fetchGoodsFromCDN(currency, goodsIdList, goodsTypeList, callback)
                }
            }
        )
    }

    private fun fetchGoodsFromCDN(
        currency: String?,
        goodsIdList: String?,
        goodsTypeList: String?,
        callback: GoodsPlatformCallBack
    ) {
        // Only the currency goes to the CDN. The id and type filters are applied locally to the
        // list it returns.
        RemoteRepo.requestGoodsFromCDN(currency, object : RemoteRequestGoodsCallBack {
            override fun onSuccess(response: RemoteEntryGoodsList?) {
                val result = response?.goodsList
                if (result != null) {
                    val type = object : TypeToken<ArrayList<String>>() {}.type
                    val goodsIdArrayList: ArrayList<String>? = JSONHelper.fromJSON(goodsIdList ?: "", type)
                    val goodsTypeArrayList: ArrayList<String>? = JSONHelper.fromJSON(goodsTypeList ?: "", type)
                    val filteredList = arrayListOf<RemoteEntryGoods>()
                    result.forEach {
                        // A null or empty filter keeps every entry. For example, goodsIdList ["a"]
                        // with no type filter keeps only entries whose goodsId is "a".
                        if ((goodsIdArrayList != null && goodsIdArrayList.size > 0 && !goodsIdArrayList.contains(it.goodsId)) ||
                            (goodsTypeArrayList != null && goodsTypeArrayList.size > 0 && !goodsTypeArrayList.contains(it.goodsType))
                        ) {
                            return@forEach
                        }
                        // An entry below its levelMin stays in the list but is marked ineligible
                        // with code 1. For example, role level 5 against levelMin 10 is marked
                        // this way. A role level that is not an integer skips this check.
                        val roleLevel = AccountModule.getRoleLevel().toIntOrNull()
                        if (roleLevel != null && it.levelMin != null && roleLevel < it.levelMin) {
                            it.purchaseEligible = false
                            it.purchaseIneligibleCode = 1
                        }
                        filteredList.add(it)
                    }
                    // CDN results are delivered through onFailed with code 1000
                    callback.onFailed(1000, "cdn request success", filteredList)
                } else {
                    callback.onFailed(IAccountModule.PAY_GET_GOODS_COMMON_ERROR, "cdn response null")
                }
            }

            // CDN failures have no further fallback and are reported as the common error, whatever
            // netError says.
            override fun onFailed(code: Int, message: String?, netError: Boolean) {
                callback.onFailed(IAccountModule.PAY_GET_GOODS_COMMON_ERROR, message ?: "error unknown")
            }
        })
    }
}
