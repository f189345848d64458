/*
 * Runs the combo login verification as a zero-argument function. invoke shows a progress view,
 * calls ComboLoginManager.loginVerify with the extension params and reports the outcome to the
 * IComboLoginCallback. On failure it may log out and shows an alert or a toast. On success it
 * stores the verify entity and sets report data. When a UA module is present, the final result
 * then waits for that module's showWithToken callback.
 */
package com.landaren.combo.account

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.PlatformTools
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

/**
 * des: combo 登录验证
 */
class ComboLoginManagerComboLoginVerifyClosure(
    private val extensionParams: JSONObject,
    private val result: ComboLoginManager.IComboLoginCallback
) : Function0<Unit> {

    /**
     * If m__m is set and isRedirect(0) returns true, verifyLogin hands the call to
     * invocationDispatch and skips the verification.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }


    override fun invoke() {
        verifyLogin()
    }


    fun verifyLogin() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }

        // The progress view opened here is closed in the failure branch and in each success branch
        // below.
        ProgressViewUtils.show(SDKConfig.instance.activity)
        FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN)
        ComboLoginManager.loginVerify(extensionParams, object : ComboLoginManager.IComboLoginVerifyCallback {
            override fun onFailed(code: Int, message: String) {
                // The caller always gets the fixed text "verify error!"; the server message is
                // only shown to the user below.
                result.onFailed(code, "verify error!")
                FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_FAILED)
                // The account is logged out right away unless its logout type is
                // LOGOUT_TYPE_OPEN_DIALOG.
                if (ComboLoginManager.accountModule.logoutType() != IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG) {
                    ComboLoginManager.accountModule.logout(null)
                }
                // Code -108 shows the message in a modal alert with an OK button; any other code
                // shows it as a toast.
                if (code == -108) {
                    CommonUIManager.showDefaultAlert(message, PlatformTools.getString("tips_ok"))
                } else {
                    ReplaceableUIManager.showToast(message)
                }
                ProgressViewUtils.hide(SDKConfig.instance.activity)
            }

            override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                // Login is reported with an empty map, and only when an attribution module exists.
                ComboInternal.attributionInternal()?.reportLogin(emptyMap())
                // aid falls back to an empty string when no user data is loaded.
                KibanaDataReport.instance.setExtraData(
                    mapOf(
                        Pair("gamebiz", SDKInfo.gameBiz()),
                        Pair("aid", SDKData.instance.userData?.openId ?: ""),
                        Pair("uid", SDKData.instance.gameData.roleId)
                    )
                )
                // The verify entity is stored before success is reported, so ComboLoginManager
                // holds it by the time any success callback runs.
                ComboLoginManager.loginVerifyEntity = verifyEntity
                FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                // Without a UA module, success is reported at once.
                if (ComboInternal.uaInternal() == null) {
                    result.onSuccess(verifyEntity)
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                    return
                }
                // The token, country_code and guest flag come from the extension params, with
                // guest defaulting to false. uid is the user's openId. The map is serialized to
                // JSON for showWithToken.
                val map = mutableMapOf(
                    Pair("token", extensionParams.optString("token")),
                    Pair("uid", SDKData.instance.userData?.openId),
                    Pair("country_code", extensionParams.optString("country_code")),
                    Pair("guest", extensionParams.optBoolean("guest", false))
                )
                ComboInternal.uaInternal()?.showWithToken(JSONHelper.toJSONString(map), object : IUAModule.IUACallback {
                    override fun onAccept() {
                        result.onSuccess(verifyEntity)
                        ProgressViewUtils.hide(SDKConfig.instance.activity)
                    }

                    // A refusal reports a cancel, not a failure, and logs the account out.
                    override fun onRefuse() {
                        result.onCanceled()
                        ProgressViewUtils.hide(SDKConfig.instance.activity)
                        ComboLoginManager.accountModule.logout(null)
                    }

                    // onShown only closes the progress view; the result still arrives later
                    // through onAccept, onRefuse or onSkip.
                    override fun onShown() {
                        ProgressViewUtils.hide(SDKConfig.instance.activity)
                    }

                    // A skip is treated the same as an accept; reason is ignored.
                    override fun onSkip(reason: String) {
                        result.onSuccess(verifyEntity)
                        ProgressViewUtils.hide(SDKConfig.instance.activity)
                    }
                })
            }
        })
    }


}
