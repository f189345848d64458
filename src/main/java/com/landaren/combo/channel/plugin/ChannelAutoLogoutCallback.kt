/*
 * Handles an account switch started by the SDK: it sends a logout notification first, then tells
 * the login manager that logout succeeded.
 */
package com.landaren.combo.channel.plugin

import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.framework.InvokeNotify

class ChannelAutoLogoutCallback : CNChannelPlatform.IChannelNotifyCallBack {

    override fun onChannelAutoLogout() {
        InvokeNotify.notify("logout", "sdk主动切换账号")
        ComboLoginManager.logoutSuccess()
    }
}
