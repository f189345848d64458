/*
 * Passes the platform logout result on to an optional account callback, and on success also ends
 * the cloud game session.
 */
package com.landaren.combo.account

import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaren.combo.interf.IAccountModule

class MDKCNModuleLogoutClosure(
    private val callback: IAccountModule.ILogoutCallback?
    ) : LogoutCallback {
    /**
     * The cloud game logout runs first, so the caller is told of success only after it.
     */
    override fun onSuccess() {
        LoginManager.getInstance().logoutWithCloudGame()
        callback?.onSuccess("miHoYo sdk logout success.")
    }

    override fun onFailed(desc: String?) {
        // Failures always use code 0.
        callback?.onFailed(0,RuntimeException(desc))
    }
}
