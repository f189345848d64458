/*
 * Sends the channel plugin's server requests: login verification, balance deduction, order-status
 * checks and purchase receipt verification, and forwards tracking and report data. Each request
 * builds its parameters from the shared SDKInfo, SDKData and ConfigCenter state, sends them
 * through ComboNetClient without blocking, and answers through one of the small callback
 * interfaces declared here. Login verification goes through ComboLoginManager, and its result is
 * repacked into ComboLoginVerifyEntity, which toComboLoginResponse turns into the account module's
 * response types. The deduct and check-order URLs are built from the configured API domain plus
 * the game biz segment, so the config must be loaded before they are called.
 */
package com.landaren.combo.channel.plugin

import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.H
import com.landaRen.support.utils.Tools
import com.landaren.combo.MHYCombo
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.tracer.ComboTracker
import org.json.JSONObject

object ChannelNetRequest {
    /**
     * Each of the three methods is forwarded one-to-one from ComboLoginManager's callback in
     * comboLoginVerify.
     */
    interface ComboVerifyCallBack {
        fun onSuccess(verifyEntity: ComboLoginVerifyEntity)
        fun onFailed(code: Int, message: String)
        fun onCanceled()
    }

    /**
     * Result of yybRequestDeductBalance, always delivered on the game activity's UI thread.
     */
    interface DeductBalanceCallBack {
        fun onSuccess()
        fun onFailed(code: Int, message: String)
    }

    /**
     * onFailed is reached only when SDKData holds no user data, and onSuccess only for the
     * accepted status codes.
     */
    interface CheckOrderStatusCallBack {
        fun onSuccess()
        fun onFailed()
    }

    /**
     * Verifies the channel login token with the combo server, then joins the server result with
     * the local device, channel and app ids into one entity.
     */
    @JvmStatic
    fun comboLoginVerify(token: JSONObject, comboVerifyCallBack: ComboVerifyCallBack) {
        ComboLoginManager.comboLoginVerify(token, object : ComboLoginManager.IComboLoginCallback {
            override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                // An empty or null data string gives an empty JSONObject, so extensionParams is
                // never null; non-empty data that is not valid JSON makes the JSONObject
                // constructor throw.
                val entity: JSONObject = if (!TextUtils.isEmpty(verifyEntity.data)) {
                    JSONObject(verifyEntity.data)
                } else {
                    JSONObject()
                }
                // The channel token is the token's uid field, which optString turns into an empty
                // string when absent; uuid is blank and both flags are false.
                comboVerifyCallBack.onSuccess(ComboLoginVerifyEntity(
                    ChannelLoginEntity(token.optString("uid"), "", isGuest = false, isNewAccount = false),
                    verifyEntity.openId,
                    verifyEntity.comboToken,
                    SDKInfo.deviceId(),
                    SDKInfo.getChannelId(),
                    SDKInfo.getEnvInfo().appId,
                    verifyEntity.accountType,
                    entity
                ))
            }

            override fun onFailed(code: Int, message: String) {
                comboVerifyCallBack.onFailed(code, message)
            }

            override fun onCanceled() {
                comboVerifyCallBack.onCanceled()
            }

        })
    }

    @JvmStatic
    fun yybRequestDeductBalance(params: Map<String, Any>, resultCallBack: DeductBalanceCallBack) {
        // A slash is added only when the domain lacks one, so domain "d" or "d/" with biz "g" both
        // give "d/g/combo/cashier/cashier/deduct".
        val url = if (ConfigCenter.currentConfig().apiSDKDomain?.endsWith("/") == true) {
            "${ConfigCenter.currentConfig().apiSDKDomain}${SDKInfo.gameBiz()}/combo/cashier/cashier/deduct"
        } else {
            "${ConfigCenter.currentConfig().apiSDKDomain}/${SDKInfo.gameBiz()}/combo/cashier/cashier/deduct"
        }
        ComboNetClient.default().requestUrl(url)
            .withRequestConfig {
                it.post(params)
                ComboNetClient.fullCommonHeader(it)
            }.enqueue(object : ComboResponseCallback<Any>() {
                override fun onSuccess(response: Any?) {
                    ChannelLog.d("yybRequestDeductBalance onSuccess:$response")
                    // The switch to the game activity's UI thread comes before notifying, so the
                    // caller's code runs on the main thread.
                    AppConfig.gameActivity().runOnUiThread {
                        resultCallBack.onSuccess()
                    }

                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    ChannelLog.d("yybRequestDeductBalance onFailure|$errCode|${t.message}")
                    AppConfig.gameActivity().runOnUiThread {
                        // A null Throwable message becomes the text "null" through toString().
                        resultCallBack.onFailed(errCode, t.message.toString())
                    }
                }

            })
    }

    /**
     * Asks the server for an order's status, naming the player by openId, token and channel id,
     * plus role id and server id from the game data.
     */
    @JvmStatic
    fun viVoCheckOrderStatus(orderNo: String, resultCallBack: CheckOrderStatusCallBack) {
        val userData = SDKData.getInstance().userData
        // With no logged-in user data there is no account or token to send, so the caller is
        // failed at once.
        if (userData == null) {
            resultCallBack.onFailed()
            return
        }
        val account = userData.openId
        val token = userData.token
        val uid = SDKData.getInstance().gameData.roleId
        val game = SDKInfo.gameBiz()
        val channelId = SDKInfo.getChannelId()
        // This map is nested inside params under "who", and the channel id is sent as a string.
        val who = hashMapOf<String, Any>(
            "account" to account,
            "token" to token,
            "channel_id" to channelId.toString()
        )
        val params: HashMap<String, Any> = hashMapOf(
            "order_no" to orderNo,
            "who" to who,
            "game" to game,
            "uid" to uid,
            "region" to SDKData.getInstance().gameData.serverId
        )
        val url = if (ConfigCenter.currentConfig().apiSDKDomain?.endsWith("/") == true) {
            "${ConfigCenter.currentConfig().apiSDKDomain}${SDKInfo.gameBiz()}/combo/cashier/cashier/checkOrder"
        } else {
            "${ConfigCenter.currentConfig().apiSDKDomain}/${SDKInfo.gameBiz()}/combo/cashier/cashier/checkOrder"
        }
        ComboNetClient.default().requestUrl(url)
            .withRequestConfig {
                it.post(params)
                ComboNetClient.fullCommonHeader(it)
            }.enqueue(object : ComboResponseCallback<Map<String, Any?>>() {
                override fun onSuccess(response: Map<String, Any?>?) {
                    ChannelLog.d("viVoCheckOrderStatus onSuccess:$response")
                    // A missing or non-numeric status makes the cast throw, and handling of the
                    // response ends here.
                    val code: Int = try {
                        (response?.get("status") as Number).toInt()
                    } catch (e: Exception) {
                        return
                    }
                    ChannelLog.d(" viVoCheckOrderStatus get order status success. code = $code")
                    // Only these three status values count as success; any other value leads to no
                    // callback.
                    if (code == 900 || code == 3 || code == 906) {
                        resultCallBack.onSuccess()
                    }
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    ChannelLog.d("viVoCheckOrderStatus onFailure|$errCode|${t.message}")
                }

            })
    }

    /**
     * Verifies a purchase receipt against the endpoint registered under the url id
     * channelCashierVerify and returns the parsed IapVerifyEntity.
     */
    @JvmStatic
    fun iapVerify(receipt: String, receiptSign: String, resultCallback: IapVerifyCallback) {
        val param: MutableMap<String, Any> = HashMap()
        param["receipt"] = receipt
        param["app_id"] = SDKInfo.getEnvInfo().appId
        param["client_type"] = SDKInfo.getClientType()
        param["device"] = SDKInfo.deviceId()
        param["receipt_sign"] = receiptSign
        // The signature covers only the fields set so far, so pay_plat, added after it, is not
        // signed, and adding a field above this line changes the signature.
        var sign = SDKInfo.getEnvInfo().appKey
        sign = Tools.sign(param, sign)
        param["sign"] = sign
        param["pay_plat"] = "huawei"
        val headers: MutableMap<String, String> = PlatformTools.getPlatformHeader()
        headers.putAll(H.getHeader())
        // The request is resolved by url id instead of a built URL, and only the posted params are
        // set on it.
        ComboNetClient.defaultInstance().requestWithUrlId("channelCashierVerify").withRequestConfig {
            it.post(param)
            it
        }.enqueue(object : ComboResponseCallback<IapVerifyEntity>() {
            override fun onSuccess(response: IapVerifyEntity?) {
                resultCallback.onSuccess(response)
            }

            override fun onFailure(errCode: Int, t: Throwable) {
                ComboLog.e("iap verify receipt failed:$receipt")
                resultCallback.onFailed(errCode, t.message)
            }

        })
    }

    /**
     * Passes the map unchanged to the platform reporting helper.
     */
    @JvmStatic
    fun kibanaDataReport(kibanaData: Map<String, Any>) {
        PlatformTools.kibanaReport(kibanaData)
    }

    /**
     * message may be null, because the Throwable's message is passed on as it is.
     */
    interface IapVerifyCallback {
        fun onSuccess(receipt: IapVerifyEntity?)
        fun onFailed(code: Int, message: String?)
    }

    /**
     * Response body of receipt verification; txids starts as null.
     */
    class IapVerifyEntity {
        var txids: List<String>? = null
    }

    /**
     * Login result handed to channel code, where extensionParams carries the server's data JSON.
     */
    data class ComboLoginVerifyEntity(
        val channel: ChannelLoginEntity,
        val openId: String,
        val comboToken: String,
        val deviceId: String,
        val channelId: Int,
        val appId: Int,
        val accountType: Int,
        val extensionParams: JSONObject
    ) {
        /**
         * Maps field for field onto the account module's response type and converts the nested
         * channel entity too.
         */
        fun toComboLoginResponse(): IAccountModule.ComboLoginResponseEntity {
            return IAccountModule.ComboLoginResponseEntity(
                channel.toChannelLoginResponseEntity(),
                openId,
                comboToken,
                deviceId,
                channelId,
                appId,
                accountType,
                extensionParams
            )
        }
    }

    data class ChannelLoginEntity(
        val channelToken: String?,
        val uuid: String,
        val isGuest: Boolean,
        val isNewAccount: Boolean
    ) {
        fun toChannelLoginResponseEntity(): IAccountModule.ChannelLoginResponseEntity {
            return IAccountModule.ChannelLoginResponseEntity(channelToken, uuid, isGuest, isNewAccount)
        }
    }

    /**
     * Writes stage into the caller's own map, then sends a channel tracking event with the role id
     * and the account type and id, which fall back to empty strings when there is no account
     * module; any Throwable is logged, not rethrown.
     */
    fun channelTrack(actionId: Int, stage: Int, extraParam: HashMap<String, Any?>) {
        extraParam["stage"] = stage
        try {
            ComboTracker.channelLog(
                actionId,
                SDKData.getInstance().gameData.roleId,
                MHYCombo.accountModule()?.getAccountType() ?: "",
                MHYCombo.accountModule()?.getAccountId() ?: "",
                extraParam
            )
        } catch (t: Throwable) {
            ChannelLog.w("channelTrack exception", t)
        }

    }

}
