/*
 * Fetches the goods list either from the listGoods API or from a daily JSON file on a CDN, and
 * hands the outcome to a RemoteRequestGoodsCallBack. Both methods build a request through
 * ComboNetClient, adapt it into an RxJava Observable of BaseResponse, retry after errors, run the
 * call on the io scheduler and deliver results on the Android main thread. Each outcome (success,
 * server error, null response, network failure) is first reported through GoodsPlatH5Report under
 * PAY_GET_GOODS and then passed to the callback. The methods return at once; the callback fires
 * later, with netError true only on the onError path.
 */
package com.landaren.combo.account.goods.repository

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.account.goods.entry.RemoteEntryGoodsList
import com.landaren.combo.account.goods.h5log.GoodsPlatH5Report
import com.landaren.combo.account.goods.h5log.GoodsPlatH5Report.PAY_GET_GOODS
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.rxadapter.HttpException
import com.landaren.combo.net.rxadapter.RxJavaObservableAdapter
import com.landaren.combo.utils.JSONHelper
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object RemoteRepo{

    /**
     * Null or empty optional arguments are left out of the query, while each list element becomes
     * its own repeated parameter, so goodsIdList ["a","b"] sends two goods_id_list[] values.
     */
    fun requestGoods(
        authKey: String,
        authKeyVersion:String?,
        currency: String?,
        goodsIdList: List<String>?,
        goodsTypeList: List<String>?,
        remoteCallBack: RemoteRequestGoodsCallBack,
    ) {
        ComboNetClient.default()
            .requestWithUrlId("listGoods")
            //设置当前请求OkHttp请求配置
            .withRequestConfig { builder ->
                builder
                    .header("X-RPC-Sub_Channel_ID", SDKInfo.subChannelId().toString())
                    .header("X-RPC-Routing-Biz", ConfigCenter.currentConfig().gameBiz)
                    .header("X-RPC-Package_Name", ComboApplication.getContext().applicationInfo.packageName)
                    .apply {
                        // userData may be null, so the routing account header is only sent when an
                        // openId is present and non-empty.
                        val accountId = SDKData.getInstance().userData?.openId
                        if (!accountId.isNullOrEmpty()) {
                            header("X-RPC-Routing-Account", accountId)
                        }
                    }
                    .query("auth_key", authKey)
                    .apply {
                        if (!authKeyVersion.isNullOrEmpty()) {
                            query("auth_version", authKeyVersion)
                        }
                    }
                    .apply {
                        if (!currency.isNullOrEmpty()) {
                            query("currency", currency)
                        }
                    }
                    .apply {
                        goodsIdList?.forEach{
                            query("goods_id_list[]",it)
                        }
                    }
                    .apply {
                        goodsTypeList?.forEach{
                            query("goods_type_list[]",it)
                        }
                    }
            }
            .withClientConfig {
                // OkHttp's own reconnect retry is turned off and the whole call is capped at 5
                // seconds, leaving retries to the Rx retry operator below.
                it.retryOnConnectionFailure(false)
                    .callTimeout(5,TimeUnit.SECONDS)
            }
            .newCall(RemoteEntryGoodsList::class.java)
            .run {
                RxJavaObservableAdapter.adaptWithBaseResponse(this)
            }
            //自动失败重试
            .retry(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<BaseResponse<RemoteEntryGoodsList>>() {
                override fun onCompleted() {
                }

                override fun onError(e: Throwable?) {
                    ComboLog.d("requestGoods network error->$e")
                    // 网络错误也需要上报接口返回
                        var errorCode = -1
                        // An HttpException supplies the HTTP status code and its message; any
                        // other throwable keeps code -1, with a fixed fallback text when it has no
                        // message.
                        val errorMsg = when (e) {
                            is HttpException -> {
                                errorCode = e.code()
                                e.message()
                            }
                            else -> {
                                e?.message ?: "request network error"
                            }
                        }
                        GoodsPlatH5Report.payModuleKibanaReport(PAY_GET_GOODS, mapOf("msg" to "request network error", "error_code" to errorCode, "error_message" to errorMsg))
                        // netError is true here, which tells the caller the failure came from the
                        // transport rather than from a server reply.
                        remoteCallBack.onFailed(errorCode, errorMsg,true)
                }

                override fun onNext(response: BaseResponse<RemoteEntryGoodsList>?) {
                    // Comparing with true also covers a null response, which then falls through to
                    // the last branch.
                    if (response?.isSuccess == true) {
                        // The parsed data is serialized into the report before the callback runs,
                        // so the log shows exactly what onSuccess received, even when data is
                        // null.
                        GoodsPlatH5Report.payModuleKibanaReport(PAY_GET_GOODS, mapOf("msg" to "request server success", "response" to JSONHelper.toJSONString(response.data)))
                        ComboLog.d("requestGoods->${response.data}")
                        remoteCallBack.onSuccess(response.data)
                    } else if (response != null) {
                        ComboLog.d("requestGoods server error->$response")
                        GoodsPlatH5Report.payModuleKibanaReport(PAY_GET_GOODS, mapOf("msg" to "request server error", "error_code" to response.retCode, "error_message" to response.message()))
                        // A non-success reply passes the server's retCode and message on with
                        // netError false.
                        remoteCallBack.onFailed(response.retCode, response.message(), false)
                    }else{
                        GoodsPlatH5Report.payModuleKibanaReport(PAY_GET_GOODS, mapOf("msg" to "request server null", "error_code" to -1, "error_message" to "request server null"))
                        remoteCallBack.onFailed(-1, "request server null", false)
                    }
                }
            })
    }

    /**
     * Requests no auth key, headers or goods filters; the file is chosen only by game, server,
     * currency and language.
     */
    fun requestGoodsFromCDN(
        currency: String?,
        remoteCallBack: RemoteRequestGoodsCallBack,
    ) {
        // A trailing "?" on the configured address is dropped so the path below, which carries its
        // own "?", can be appended directly.
        val url = ConfigCenter.currentConfig().url("listGoodsCDN").removeSuffix("?")
        // The day stamp is appended as the query string, so the requested URL differs on each
        // calendar day.
        var times = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        // With gameBiz "abc", serverId 7, currency "USD" and language "en" the path is
        // "/abc_7__usd_en.json?" plus the day stamp; the whole string is lowercased, and a null
        // currency becomes "null".
        val path = "/${SDKInfo.gameBiz()}_${SDKData.getInstance().gameData.serverId}__${currency}_${SDKInfo.getCallerInfo().language}.json?${times}".lowercase(Locale.getDefault())
        ComboNetClient.default()
            .requestUrl(url+path)
            .withClientConfig {
                it.retryOnConnectionFailure(false)
                    .callTimeout(5,TimeUnit.SECONDS)
            }
            .newCall(RemoteEntryGoodsList::class.java)
            .run {
                RxJavaObservableAdapter.adaptWithBaseResponse(this)
            }
            .retry(3)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<BaseResponse<RemoteEntryGoodsList>>() {
                override fun onCompleted() {
                }

                override fun onError(e: Throwable?) {
                    ComboLog.d("requestGoods cdn network error->$e")
                    var errorCode = -1
                    // Same mapping as the API request, differing only in the fallback text and the
                    // reported labels.
                    val errorMsg = when (e) {
                        is HttpException -> {
                            errorCode = e.code()
                            e.message()
                        }
                        else -> {
                            e?.message ?: "request cdn network error"
                        }
                    }
                    GoodsPlatH5Report.payModuleKibanaReport(PAY_GET_GOODS, mapOf("msg" to "request cdn network error", "error_code" to errorCode, "error_message" to errorMsg))
                    remoteCallBack.onFailed(errorCode, errorMsg,true)
                }

                override fun onNext(response: BaseResponse<RemoteEntryGoodsList>?) {
                    if (response?.isSuccess == true) {
                        GoodsPlatH5Report.payModuleKibanaReport(PAY_GET_GOODS, mapOf("msg" to "request cdn success", "response" to JSONHelper.toJSONString(response.data)))
                        ComboLog.d("requestGoods cdn->${response.data}")
                        remoteCallBack.onSuccess(response.data)
                    } else if (response != null) {
                        ComboLog.d("requestGoods cdn error->$response")
                        GoodsPlatH5Report.payModuleKibanaReport(PAY_GET_GOODS, mapOf("msg" to "request cdn error", "error_code" to response.retCode, "error_message" to response.message()))
                        remoteCallBack.onFailed(response.retCode, response.message(), false)
                    }else{
                        GoodsPlatH5Report.payModuleKibanaReport(PAY_GET_GOODS, mapOf("msg" to "request cdn null", "error_code" to -1, "error_message" to "request cdn null"))
                        // A null response is treated as a server-side failure with code -1 and
                        // netError false.
                        remoteCallBack.onFailed(-1, "request cdn null", false)
                    }
                }
            })
    }
}
