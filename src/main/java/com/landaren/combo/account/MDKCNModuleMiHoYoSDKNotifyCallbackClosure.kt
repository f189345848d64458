/*
 * Passes every platform SDK notification on to the account module's notify callback. Each of the
 * five events maps one to one, with its arguments unchanged, and the class keeps no state and adds
 * no logic.
 */
package com.landaren.combo.account

import com.landaRen.sdk.platform.callback.IMiHoYoSDKNotifyCallback
import com.landaren.combo.interf.IAccountModule

class MDKCNModuleMiHoYoSDKNotifyCallbackClosure(private val callback:IAccountModule.IMiHoYoSDKNotifyCallback):
    IMiHoYoSDKNotifyCallback {
    override fun onAccountSwitch() {
        callback.onAccountSwitch()
    }

    override fun onBindPhoneNotify(uid: String?) {
        callback.onBindPhoneNotify(uid)
    }

    override fun onRealNameNotify(uid: String?) {
        callback.onRealNameNotify(uid)
    }

    override fun onBindUserCenterNotify(guestId: String?, aid: String?,token: String?) {
        callback.onBindUserCenterNotify(guestId, aid, token)
    }

    override fun onOpenBind() {
        callback.onOpenBind()
    }
}
