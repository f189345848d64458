/*
 * Logs messages under a fixed tag through LogUtils, one method per level. Each method first asks
 * the shared RuntimeDirector, when one is set, whether its index (d 0, e 1, w 2, v 3, i 4) is
 * redirected; if so, invocationDispatch gets this logger and the message, and LogUtils is not
 * reached.
 */
package com.landaren.combo.log

import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ComboLogger(@JvmField val tag : String) : ILogger
{
    companion object
    {
        // Shared by every ComboLogger; while it is null the ?. call yields null, which is not
        // equal to true, so no call is redirected.
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun d(message: String) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0,this,message)
            return
        }
        LogUtils.d(tag, message)
    }

    override fun e(message: String) {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector?.invocationDispatch(1,this,message)
            return
        }
        // Unlike d, which passes tag and message separately, e, w, v and i pass one string with
        // the tag directly before the message, so tag "combo" and message "x" give "combox".
        LogUtils.e(tag + message)
    }

    override fun w(message: String) {
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector?.invocationDispatch(2,this,message)
            return
        }
        LogUtils.w(tag + message)
    }

    override fun v(message: String) {
        if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector?.invocationDispatch(3,this,message)
            return
        }
        LogUtils.v(tag + message)
    }

    override fun i(message: String) {
        if (runtimeDirector?.isRedirect(4) == true) {
            runtimeDirector?.invocationDispatch(4,this,message)
            return
        }
        LogUtils.i(tag + message)
    }

}
