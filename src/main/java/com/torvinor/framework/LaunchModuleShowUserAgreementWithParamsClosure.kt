/*
 * Turns user-agreement dialog outcomes into reports to one IInvokeCallback: accept sends 0, skip
 * sends 1 and refuse sends -1, each with a fixed message. Each handler first checks the companion
 * RuntimeDirector for a redirect at its own index, 0 to 3. If redirected, the call and its
 * arguments go to invocationDispatch and the local report is skipped.
 */
package com.torvinor.framework

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IUAModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class LaunchModuleShowUserAgreementWithParamsClosure : IUAModule.IUACallback {

    private val callback: IInvokeCallback

    constructor(callback: IInvokeCallback) {
        this.callback = callback
    }

    /**
     * onShown has no local body, so only a redirect at index 0 gives it any effect.
     */
    override fun onShown() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
        }
    }

    /**
     * The reason is passed only to a redirect; the local path ignores it and always reports code
     * 1.
     */
    override fun onSkip(reason: String) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, reason)
            return
        }
        callback.callback(1, "agree user agreement | not updated")
    }

    override fun onAccept() {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        callback.callback(0, "agree user agreement")
    }

    override fun onRefuse() {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, *ArrayHelper.EMPTY)
            return
        }
        callback.callback(-1, "refuse user agreement")
    }

    companion object {

        // Set by the hotfix runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
