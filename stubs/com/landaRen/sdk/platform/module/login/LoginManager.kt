// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): who hears the SDK's own
// notices, whether the login came from a cloud game, and whether an SDK screen is being rebuilt.
package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.callback.IMiHoYoSDKNotifyCallback
import java.util.concurrent.CopyOnWriteArrayList

class LoginManager private constructor() {

    val notifyCallbacks: MutableList<IMiHoYoSDKNotifyCallback> = CopyOnWriteArrayList()

    var isCloudGameLogin = false
        private set

    /** Set while an SDK screen is being rebuilt by the system (its state saved), so its cleanup waits. */
    var isActivityRebuild = false

    /** The stand-in's login screen keeps no captcha between its fields, so there is nothing to reset. */
    fun resetCaptcha() {
    }

    fun registerMiHoYoNotifyCallback(callback: IMiHoYoSDKNotifyCallback) {
        if (!notifyCallbacks.contains(callback)) {
            notifyCallbacks.add(callback)
        }
    }

    fun loginWithCloudGame() {
        isCloudGameLogin = true
    }

    fun logoutWithCloudGame() {
        isCloudGameLogin = false
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
