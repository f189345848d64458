/*
 * Handles unsolicited channel platform notifications: an account switch is reported as logout and
 * ends the session, a bind prompt is forwarded, and the other notifications are ignored.
 */
package com.landaren.combo.channel.plugin

import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.framework.InvokeNotify

class OSChannelPlatformRealInitClosure2 internal constructor() : OSChannelPlatform.ChannelNotifyCallBack {
    override fun onAccountSwitch() {
        // The notify goes out before the login manager records the logout.
        InvokeNotify.notify("logout", "sdk主动切换账号")
        ComboLoginManager.logoutSuccess()
    }

    override fun onBindUserCenterNotify(guestId: String?, aid: String?, token: String?) {

    }

    override fun onRealNameNotify(uid: String?) {

    }

    override fun onBindPhoneNotify(uid: String?) {

    }

    override fun onOpenBind() {
        InvokeNotify.notify("guest_bind_uid")
    }

}
