/*
 * Receives channel logout results; callLogoutResult has an empty body, so no code or message
 * triggers any action.
 */
package com.landaren.combo.channel.plugin

class LogoutCallback : CNChannelPlatform.ILogoutCallBack {

    override fun callLogoutResult(code: Int, msg: String) {
    }
}
