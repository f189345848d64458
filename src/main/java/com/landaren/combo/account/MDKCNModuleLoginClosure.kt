/*
 * Adapts the platform SDK's login callback to the account module's login callback, with two
 * success paths. A cloud game login gets no new verify request: it joins the channel result with
 * the verify result already held by ComboLoginManager, and it may first show a UA dialog. Any
 * other login hands the channel values to MDKCNModule.startComboLogin, which does the verify step
 * and reports through comboLoginCallback. Failure and cancel are passed straight through.
 */
package com.landaren.combo.account

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.view.ProgressViewUtils
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.module.user.UserCenter
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IUAModule
import org.json.JSONObject

class MDKCNModuleLoginClosure(
    private val callback: IAccountModule.ILoginCallback
) : LoginCallback {
    /**
     * A cloud login ends inside this branch and returns early. Every other success goes on to the
     * combo verify request below.
     */
    override fun onSuccess(uuid: String, channelToken: String?, isGuest: Boolean, isNew: Boolean, isCloudLogin: Boolean) {
        if (isCloudLogin) {
            val channelInfo =
                IAccountModule.ChannelLoginResponseEntity(
                    channelToken = channelToken,
                    uuid = uuid,
                    isGuest = isGuest,
                    isNewAccount = isNew
                )

            // Read only on the cloud path, so a verify result must already be stored by the time
            // the cloud login succeeds.
            val loginVerifyEntity = ComboLoginManager.loginVerifyEntity
            // With no stored verify result the login fails and the progress view is hidden.
            if (loginVerifyEntity == null) {
                callback.onFailed(IAccountModule.LOGIN_FAILED, RuntimeException("no verify result after cloud game login"))
                ProgressViewUtils.hide(SDKConfig.Companion.instance.activity)
            } else {
                // JSONObject(loginVerifyEntity.data) throws if data is not valid JSON text, and
                // this callback does not catch it.
                val loginEntity = IAccountModule.ComboLoginResponseEntity(
                    channelInfo,
                    openId = loginVerifyEntity.openId,
                    comboToken = loginVerifyEntity.comboToken,
                    deviceId = SDKInfo.deviceId(),
                    channelId = SDKInfo.channelId,
                    appId = SDKInfo.envInfo.appId,
                    accountType = loginVerifyEntity.accountType,
                    extensionParams = JSONObject(loginVerifyEntity.data)
                )
                // If there is no UA module, success is reported at once. Otherwise the result is
                // held back until the user answers the dialog.
                if (ComboInternal.uaInternal() == null) {
                    // 无 UA 模块，直接返回登录结果
                    FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                    callback.onSuccess("login success after cloud game login", loginEntity)
                    ProgressViewUtils.hide(SDKConfig.Companion.instance.activity)
                } else {
                    // This is logged before the dialog is shown, so it is recorded even when the
                    // user then refuses.
                    FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                    // 先显示 UA 弹窗，用户跳过或同意后再将登录结果返回，拒绝则取消并登出
                    val params = mutableMapOf<String, String?>()
                    params["token"] = channelToken
                    params["uid"] = uuid
                    // The UA module is read again, so if it is null now the dialog is not shown
                    // and no callback method runs.
                    ComboInternal.uaInternal()?.let { ua ->
                        ua.showWithToken(GsonUtils.toString(params), object : IUAModule.IUACallback {
                            // This only hides the progress view. The login result waits for skip,
                            // accept or refuse.
                            override fun onShown() {
                                ProgressViewUtils.hide(SDKConfig.Companion.instance.activity)
                            }

                            override fun onSkip(reason: String) {
                                callback.onSuccess("login success after cloud game login", loginEntity)
                                ProgressViewUtils.hide(SDKConfig.Companion.instance.activity)
                            }

                            override fun onAccept() {
                                callback.onSuccess("login success after cloud game login", loginEntity)
                                ProgressViewUtils.hide(SDKConfig.Companion.instance.activity)
                            }

                            // A refusal reports cancel rather than failure and then logs out with
                            // no callback, so nothing reports the logout's outcome.
                            override fun onRefuse() {
                                callback.onCancel()
                                ProgressViewUtils.hide(SDKConfig.Companion.instance.activity)
                                MDKCNModule.logout(null)
                            }
                        })
                    }
                }
            }
            return
        }
        // 开启通行证且UC可用时，预刷新Token
        if (MDKInternal.isOpenPassport() && UserCenter.getUcEnable()) {
            UserCenter.refreshABTest()
            MDKInternal.passportPlatform()?.refreshCookieToken(null)
        }
        // The channel values go out under the keys uid, token, guest and is_new_register. A null
        // channelToken is put as JSONObject treats a null value.
        val param = JSONObject()
        param.put("uid", uuid)
        param.put("token", channelToken)
        param.put("guest", isGuest)
        param.put("is_new_register", isNew)
        // The same channel values are also given to comboLoginCallback so it can build the full
        // login result once verify answers.
        MDKCNModule.startComboLogin(param, MDKCNModule.comboLoginCallback(channelToken, uuid, isGuest, isNew, callback))
    }

    override fun onFailed(code: Int, msg: String?) {
        // A null msg is replaced with a fixed text so the exception always has a message.
        callback.onFailed(code,RuntimeException(msg ?: "miHoYo sdk login failed"))
    }

    override fun onCancel() {
        callback.onCancel()
    }
}
