/*
 * Opens the user-center web page for the logged-in account and turns the page's script
 * notifications into IUserCenterCallback results. openWeb copies the logged account into the
 * shared account field and checks that it has a mid and an aid. It fetches a cookie token first if
 * none is stored, then hands off to openUserCenter. openUserCenter registers the resultCallback JS
 * bridge, builds the URL with getUrl and syncs the cookies from getCookieList. It then asks the
 * custom webHandler to show the page. Notifications of type "uc" update or clear account state
 * before the matching callback fires, and the close button reports USER_CLOSE.
 */
package com.landaren.platform.account.sdk.usercenter

import android.app.Activity
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.PorteTokenManager
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.constant.UserCenterStage
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.ui.DefaultWebEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper
import com.landaren.platform.account.sdk.webview.js.IWebNotifyCallback
import com.landaren.platform.account.sdk.webview.js.JsFactory
import com.landaren.platform.account.sdk.webview.js.WebNotifyBridge
import com.landaren.platform.account.sdk.webview.js.WebNotifyData
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import org.json.JSONObject

object UserCenterWebHelper {

    /**
     * Set by openWeb and read later by getCookieList and the change_password branch, so each
     * openWeb call replaces the value an earlier open page still relies on.
     */
    private var account: Account? = null

    /**
     * 打开用户中心H5页面
     * @param activity Activity类型
     * @param callback 通用web回调，接收事件有：用户主动关闭、登录态失效、修改密码、注销账号、切换账号，发生错误
     * @param comboAppId 组合应用id-打开游戏的用户中心
     * */
    fun openWeb(activity: Activity, callback: IUserCenterCallback?, comboAppId: String? = null) {
        account = PorteAccountManager.getLoggedAccount()
        // Both mid and aid must be non-empty. Otherwise the open is reported as failed and the
        // caller gets ACCOUNT_INVALID with -20002, the same code the token_invalid scene uses.
        if (account?.mid.isNullOrEmpty() || account?.aid.isNullOrEmpty()) {
            PorteReportUtils.reportAccountCenter(UserCenterStage.OPEN_USER_CENTER.stage, PorteReportUtils.RESULT_FAILED)
            callback?.onResult(UserCenterCallbackType.ACCOUNT_INVALID, -20002, "")
            return
        }
        // With no stored cookie token, one is fetched first and the page opens only from
        // onSuccess. A failed fetch passes its own code and message to FAILED.
        if (PorteTokenManager.obtainCookieToken().isNullOrEmpty()) {
            LoginManager.getCookieTokenBySToken(
                object : IRefreshTokenCallback {

                    // The returned token is ignored here; getCookieList reads the token from
                    // PorteTokenManager again.
                    override fun onSuccess(token: String?) {
                        openUserCenter(activity, callback, comboAppId)
                    }

                    override fun onFailed(code: Int, msg: String?) {
                        PorteReportUtils.reportAccountCenter(UserCenterStage.OPEN_USER_CENTER.stage, PorteReportUtils.RESULT_FAILED)
                        callback?.onResult(UserCenterCallbackType.FAILED, code, msg)
                    }
                }, true
            )
        } else {
            openUserCenter(activity, callback, comboAppId)
        }
    }

    private fun openUserCenter(activity: Activity, callback: IUserCenterCallback?, comboAppId: String? = null) {
        // When no webHandler is set, nothing opens and the callback gets USER_CLOSE, as when the
        // page is closed.
        if (PorteCustomUIHelper.webHandler == null) {
            callback?.onResult(UserCenterCallbackType.USER_CLOSE, null, "")
            return
        }
        PorteCustomUIHelper.webHandler?.let { it ->
            val jsCall = object : IWebNotifyCallback {
                override fun onNotify(data: WebNotifyData) {
                    if (data.type == "uc") {
                        // Unregistered before any branch runs, so the bridge is removed on both
                        // success and failure codes.
                        PorteWebViewHelper.unRegisterJSBridge()
                        // Code 0 means the page finished a scene. Any other code becomes FAILED
                        // with the page's own code and message, and the page is not closed by
                        // webCallClose.
                        if (data.code == 0) {
                            // Set to false only by an unrecognised scene, which then gets FAILED
                            // instead of a scene-specific result.
                            var hasCallback = true
                            when (data.scene) {
                                "change_password" -> {
                                    try {
                                        // A missing (or empty) responseData leaves newToken null, so the
                                        // token is not updated but web tokens are still cleared
                                        // and CHANGE_PWD still fires.
                                        val jObj = data.responseData?.ifEmpty { null }?.let { JSONObject(it) }
                                        val result = jObj?.optJSONObject("data")
                                        val newToken = result?.optString("new_game_token")
                                        // The new token is stored under the current account's aid,
                                        // not under the snapshot's aid. With no current account,
                                        // the update is skipped.
                                        val aid = PorteAccountManager.getCurrentAccount()?.aid ?: ""
                                        if (!newToken.isNullOrEmpty() && aid != "") {
                                            PorteAccountManager.updateToken(aid, newToken)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        PorteH5logUtils.report(
                                            "userCenter", "openUserCenter",
                                            hashMapOf("error" to e.message)
                                        )
                                    }
                                    // Web tokens are cleared for the snapshot's mid, or for an
                                    // empty string when there is no snapshot.
                                    PorteTokenManager.clearWebTokens(account?.mid ?: "")
                                    callback?.onResult(UserCenterCallbackType.CHANGE_PWD, null, "")
                                }

                                "close_account" -> {
                                    // In this scene and the next two, account state is cleared
                                    // before the callback runs, so the caller is notified after
                                    // the change.
                                    PorteAccountManager.clearLoggedAccount()
                                    callback?.onResult(UserCenterCallbackType.UNREGISTER, null, "")
                                }

                                "token_invalid" -> {
                                    PorteAccountManager.clearLoggedAccount()
                                    var message: String? = null
                                    try {
                                        val jObj = data.responseData?.ifEmpty { null }?.let { JSONObject(it) }
                                        // optString returns an empty string for a missing key. So
                                        // message stays null only when responseData is null, empty
                                        // or not valid JSON, and the callback still gets "" in
                                        // that case.
                                        message = jObj?.optString("message")
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        PorteH5logUtils.report(
                                            "userCenter",
                                            "openUserCenter",
                                            hashMapOf("error" to e.message)
                                        )
                                    }
                                    callback?.onResult(
                                        UserCenterCallbackType.ACCOUNT_INVALID,
                                        -20002,
                                        message ?: ""
                                    )
                                }

                                "switch_account" -> {
                                    // Only the current account is cleared here, unlike the two
                                    // scenes above, which clear the logged account.
                                    PorteAccountManager.clearCurrentAccount()
                                    callback?.onResult(UserCenterCallbackType.SWITCH_ACCOUNT, null, "")
                                }

                                else -> {
                                    hasCallback = false
                                }
                            }
                            // An unrecognised scene with code 0 yields FAILED with a null code and
                            // the page's message, and the page is still closed below.
                            if (!hasCallback) {
                                callback?.onResult(
                                    UserCenterCallbackType.FAILED,
                                    null,
                                    data.message ?: ""
                                )
                            }
                            PorteWebViewHelper.webCallClose()
                        } else {
                            callback?.onResult(
                                UserCenterCallbackType.FAILED,
                                data.code,
                                data.message ?: ""
                            )
                        }
                    }
                }
            }
            // Registered under the name that the URL's percent-encoded succ_back_type and
            // fail_back_type refer to, paired with the "uc" type checked in onNotify.
            JsFactory.register("resultCallback", WebNotifyBridge(jsCall))
            val webUrl = getUrl(comboAppId)
            val cookieList = getCookieList()
            // Cookies are synced for the exact page URL before the handler shows the page.
            PorteWebViewHelper.syncCookies(webUrl, cookieList)
            // Success is reported once the handler is about to be invoked, not after the page
            // loads.
            PorteReportUtils.reportAccountCenter(UserCenterStage.OPEN_USER_CENTER.stage, PorteReportUtils.RESULT_SUCCEED)
            it.invoke(activity, webUrl, false, object : DefaultWebEventListener() {
                override fun onCloseButtonClick() {
                    super.onCloseButtonClick()
                    // A close by the user reports USER_CLOSE and a close stage, in addition to the
                    // default listener behaviour.
                    callback?.onResult(UserCenterCallbackType.USER_CLOSE, null, "")
                    PorteReportUtils.reportAccountCenter(UserCenterStage.CLOSE_USER_CENTER.stage, PorteReportUtils.RESULT_SUCCEED)
                }
            })
        }
    }

    private fun getUrl(comboAppId: String?): String {
        // Without comboAppId, the URL uses uc_type=2 and the #/user-center route. With comboAppId
        // "123", it gains &combo_appid=123, uses uc_type=1 and ends in #/game-user-center.
        return if (comboAppId.isNullOrEmpty()) {
            "${PorteInfo.webPlatBaseUrl}?client_type=${PorteInfo.clientType}&game_biz=${PorteInfo.gameBiz}" +
                    "&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}&succ_back_type=resultCallback%3Auc" +
                    "&fail_back_type=resultCallback%3Auc&layout=2&uc_type=2#/user-center"
        } else {
            "${PorteInfo.webPlatBaseUrl}?client_type=${PorteInfo.clientType}&game_biz=${PorteInfo.gameBiz}" +
                    "&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}&combo_appid=$comboAppId" +
                    "&succ_back_type=resultCallback%3Auc&fail_back_type=resultCallback%3Auc&layout=2&uc_type=1#/game-user-center"
        }
    }

    private fun getCookieList(): List<String> {
        // Builds five name=value cookies: account_id and cookie_token in both plain and v2 forms,
        // plus account_mid_v2. A missing value gives a cookie such as "account_id=" rather than
        // dropping that cookie.
        val cookies = mutableListOf<String>()
        cookies.add("account_id_v2=${account?.aid ?: ""}")
        cookies.add("account_mid_v2=${account?.mid ?: ""}")
        cookies.add("cookie_token_v2=${PorteTokenManager.obtainCookieToken() ?: ""}")
        cookies.add("account_id=${account?.aid ?: ""}")
        cookies.add("cookie_token=${PorteTokenManager.obtainCookieToken() ?: ""}")
        return cookies
    }
}
