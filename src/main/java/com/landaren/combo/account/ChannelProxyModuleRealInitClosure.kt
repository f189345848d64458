/*
 * Receives account notifications; on an account switch, it sends a logout notice and then calls
 * the login manager's logoutSuccess. Every method first checks the static m__m director with its
 * own index and, if isRedirect is true, forwards its arguments to invocationDispatch. The indices
 * are fixed per method but do not follow declaration order: onOpenBind uses 4 and
 * onBindPhoneNotify uses 1.
 */
package com.landaren.combo.account

import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ChannelProxyModuleRealInitClosure : IAccountModule.IMiHoYoSDKNotifyCallback {

    override fun onAccountSwitch() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        // 此处是miHoYo sdk主动切换账号的回调，cn框架需要接收miHoYo主动注销的通知，然后完成自己的注销逻辑
        InvokeNotify.notify("logout", "miHoYo sdk主动切换账号")
        com.landaren.combo.account.ComboLoginManager.logoutSuccess()
    }

    override fun onOpenBind() {
        val director = m__m
        // This and the three notify methods below have no body beyond the redirect check, so
        // without a redirect the call is ignored and no early return is needed.
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, *ArrayHelper.EMPTY)
        }
    }

    override fun onRealNameNotify(uid: String?) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, uid)
        }
    }

    override fun onBindUserCenterNotify(guestId: String?, aid: String?, token: String?) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, guestId, aid, token)
        }
    }

    override fun onBindPhoneNotify(uid: String?) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, uid)
        }
    }

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
