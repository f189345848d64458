/*
 * Adapts the platform login callback for cloud-game login to the account module's login callback.
 * On success it marks the cloud-game login and builds a JSON user record. It may refresh passport
 * state, then starts combo login, which reports to the wrapped callback. Failure and cancel pass
 * straight through.
 */
package com.landaren.combo.account

import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.user.UserCenter
import com.landaren.combo.interf.IAccountModule
import org.json.JSONObject

internal class MDKCNModuleCloudGameLoginClosure(
    private val callback: IAccountModule.ILoginCallback
) : LoginCallback {

    override fun onSuccess(uuid: String, channelToken: String?, isGuest: Boolean, isNew: Boolean, isCloudLogin: Boolean) {
        LoginManager.getInstance().loginWithCloudGame()
        val userInfo: JSONObject = JSONObject()
        userInfo.put("uid", uuid);
        userInfo.put("token", channelToken)
        userInfo.put("guest", isGuest)
        userInfo.put("is_new_register", isNew)

        // The passport refresh runs only when both passport and the user center are enabled. The
        // cookie-token refresh is skipped when no passport platform exists.
        if (MDKInternal.isOpenPassport() && UserCenter.ucEnable) {
            UserCenter.refreshABTest()
            MDKInternal.passportPlatform()?.refreshCookieToken(null)
        }

        MDKCNModule.startComboLogin(
            params = userInfo,
            callback = MDKCNModule.comboLoginCallback(
                channelToken = channelToken,
                uuid = uuid,
                isGuest = isGuest,
                isNew = isNew,
                callback = callback
            )
        )
    }

    override fun onFailed(code: Int, err: String?) {
        // A null error message is replaced by a fixed default text.
        callback.onFailed(code, RuntimeException(err ?: "miHoYo sdk login failed"))
    }

    override fun onCancel() {
        callback.onCancel()
    }
}
