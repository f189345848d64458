/*
 * Connects one-key login authorization to the login flow.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.callback.IOneKeyLoginAuthCallback
import com.landaren.platform.account.sdk.network.NetworkProgress

class LoginManagerOneKeyLoginClosure internal constructor(
    private val activity: Activity,
    private val callback: ILoginCallback?
) :
    IOneKeyLoginAuthCallback {

    /**
     * A granted flash token goes straight to LoginManager.loginByFlash with the same activity and
     * callback.
     */
    override fun onSuccess(flashToken: String?) {
        LoginManager.loginByFlash(activity, flashToken, callback)
    }

    override fun onFailed(code: Int, msg: String?) {
        // Stops the progress listener, since no login request follows this failure; a null
        // listener is skipped.
        NetworkProgress.listener?.onNetworkStop()
        callback?.onFailed(code, msg)
    }
}
