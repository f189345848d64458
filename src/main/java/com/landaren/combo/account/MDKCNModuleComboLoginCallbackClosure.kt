/*
 * Turns the combo login verify result into the caller's login callback, using the channel login
 * details fixed at construction. Success sets up fatigue reminders, shows the success tip, stores
 * the open token, then hands the caller one response that merges channel and combo data. Cancel
 * and failure forward to the caller first, then log their own tracking event.
 */
package com.landaren.combo.account

import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import org.json.JSONObject

/**
 * The constructor values go unchanged into the response's channel entity.
 */
internal class MDKCNModuleComboLoginCallbackClosure(
    private val channelToken: String?,
    private val uuid: String,
    private val isGuest: Boolean,
    private val isNew: Boolean,
    private val callback: IAccountModule.ILoginCallback
) : ComboLoginManager.IComboLoginCallback {

    override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
        // Fatigue reminders are initialised from the verify result before the caller learns of
        // success.
        FatigueRemindManager.init(verifyEntity.fatigueRemindEntity)

        MiHoYoSDKProxy.getInstance().showLoginSuccessTips()
        MDKCNModule.addOpenTokenToUserData(channelToken)

        // The verify entity's data text is parsed as JSON while the response is built, so text
        // that is not a JSON object throws before the caller is reached.
        callback.onSuccess(
            "miHoYo sdk login success.",
            IAccountModule.ComboLoginResponseEntity(
                channel = IAccountModule.ChannelLoginResponseEntity(
                    channelToken = channelToken,
                    uuid = uuid,
                    isGuest = isGuest,
                    isNewAccount = isNew
                ),
                openId = verifyEntity.openId,
                comboToken = verifyEntity.comboToken,
                deviceId = SDKInfo.deviceId(),
                channelId = SDKInfo.channelId,
                appId = SDKInfo.envInfo.appId,
                accountType = verifyEntity.accountType,
                extensionParams = JSONObject(verifyEntity.data)
            )
        )
        // Tracking is logged after the caller's callback returns, so an exception thrown there
        // skips the log.
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_SUCCESS)
    }

    override fun onCanceled() {
        callback.onCancel()
        FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_CANCEL)
    }

    override fun onFailed(code: Int, message: String) {
        // The message is non-null here, so it is wrapped as is.
        callback.onFailed(code, RuntimeException(message))
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_FAILED)
    }
}
