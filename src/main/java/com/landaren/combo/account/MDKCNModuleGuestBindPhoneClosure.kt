/*
 * Turns a successful guest phone bind into a combo login verify, whose result is reported to this
 * object's guest-bind callback.
 */
package com.landaren.combo.account

import com.landaRen.sdk.platform.callback.BindCallback
import com.landaren.combo.interf.IAccountModule
import org.json.JSONObject

internal class MDKCNModuleGuestBindPhoneClosure(
    val callback: IAccountModule.IGuestBindCallback
) : BindCallback {

    override fun onSuccess(guestId: String, aid: String, token: String) {
        val userMap = JSONObject()
        // The new account id is sent as uid and guest is false; the guestId is not sent.
        userMap.put("uid", aid);
        userMap.put("token", token)
        userMap.put("guest", false)
        MDKCNModule.comboLoginVerify(userMap, MDKCNModuleGuestBindPhoneVerifyCallback(this))
    }

    override fun onFailed(err: String) {
        callback.onFailed(-999, RuntimeException(err))
    }
}
