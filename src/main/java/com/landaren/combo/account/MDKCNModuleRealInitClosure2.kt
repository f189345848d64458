/*
 * Turns account events from the SDK notify callback into named notifications sent through
 * InvokeNotify. Each override first reads the shared companion field m__m. If it is set and
 * reports a redirect for that method's index (0 to 4), the call and its arguments go to
 * invocationDispatch and the local body is skipped. Otherwise the event is mapped to a
 * notification name, with null uid values sent as empty strings.
 */
package com.landaren.combo.account

import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class MDKCNModuleRealInitClosure2 : IAccountModule.IMiHoYoSDKNotifyCallback {

    override fun onAccountSwitch() {

        // The field is copied to a local once, so the null check and the dispatch use the same
        // reference even if m__m is reassigned between them.
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }

        // The logout notification is sent before ComboLoginManager.logoutSuccess() runs, so the
        // switch is reported first and then treated as a completed logout.
        InvokeNotify.notify(
            "logout",
            "miHoYo sdk主动切换账号"
        )
        ComboLoginManager.logoutSuccess()
    }

    override fun onBindPhoneNotify(uid: String?) {

        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, uid)
            return
        }
        // A null uid becomes an empty string, so the notification carries a non-null argument.
        InvokeNotify.notify(
            "bind_mobile_account",
            uid ?: ""
        )
    }

    override fun onRealNameNotify(uid: String?) {

        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, uid)
            return
        }
        InvokeNotify.notify(
            "real_name_account",
            uid ?: ""
        )
    }


    /**
     * Without a redirect, guestId, aid and token are not used and no notification is sent.
     */
    override fun onBindUserCenterNotify(guestId: String?, aid: String?, token: String?) {

        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, guestId, aid, token)
            return
        }
    }

    override fun onOpenBind() {

        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY)
            return
        }
        // Only the event name is sent; no argument is passed.
        InvokeNotify.notify(
            "guest_bind_uid"
        )
    }

    companion object {
        // Set by the hotfix runtime to redirect method calls to a patch.
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
