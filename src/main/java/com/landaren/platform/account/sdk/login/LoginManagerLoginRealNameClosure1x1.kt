/*
 * Listens to the real-name form shown during login. Cancel becomes a login cancel. Confirm submits
 * the name and identity with the action ticket, and on success it runs successAction before the
 * form's own callback hears of it.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.Porte
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener

/**
 * 登录环节触发的实名认证事件监听
 */
class LoginManagerLoginRealNameClosure1x1 internal constructor(
    private val loginCallback: ILoginCallback?,
    private val actionTicket: String?,
    private val successAction: () -> Unit
) : IPorteRealNameEventListener {

    override fun onCancel() {
        // -20038 is the cancel code the login listener receives when the real-name form is
        // cancelled.
        loginCallback?.onCancel(-20038)
    }

    override fun onConfirm(name: String, identity: String, callback: ICommonCallback?) {
        Porte.realName(name, identity, object : ICommonCallback {
            override fun onSuccess() {
                successAction.invoke()
                callback?.onSuccess()
            }

            override fun onFailed(code: Int, msg: String?) {
                // Failures go only to the form's callback, and the login listener is not told.
                callback?.onFailed(code, msg)
            }

        }, actionTicket)
    }

}
