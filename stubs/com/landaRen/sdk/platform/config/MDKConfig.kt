// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the SDK's state, the
// logged-in account's id and type and the init settings.
package com.landaRen.sdk.platform.config

import android.app.Activity

class MDKConfig private constructor() {

    class InitConfig {
        var isAuthLoginEnable: Boolean = false
        // one-key login (the phone's own number) is offered
        var isLocalPhoneLoginOpen: Boolean = true
    }

    var activity: Activity? = null
    var gameConfig: GameConfig? = null
    val initConfig = InitConfig()

    /** The logged-in account's id and type; null when no one is logged in. */
    var accountId: String? = null
    var accountType: String? = null

    fun clearCurrentAccount() {
        accountId = null
        accountType = null
    }

    companion object {
        private val instance = MDKConfig()

        @JvmStatic
        fun getInstance(): MDKConfig = instance
    }
}
