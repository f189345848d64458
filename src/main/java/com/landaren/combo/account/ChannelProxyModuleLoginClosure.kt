/*
 * Wraps a login callback, logging a tracker event for channel login success or failure before
 * forwarding the same arguments unchanged. Each method has a fixed index: 0 for success, 1 for
 * failure and 2 for cancel. When the static m__m director is set and isRedirect returns true for
 * that index, the call goes to invocationDispatch and the body below is skipped.
 */
package com.landaren.combo.account

import com.torvinor.framework.trace.FrameworkTracker
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ChannelProxyModuleLoginClosure(private val callback: IAccountModule.ILoginCallback) : IAccountModule.ILoginCallback {

    override fun onSuccess(message: String, entity: IAccountModule.ComboLoginResponseEntity) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, message, entity)
            return
        }
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_SUCCESS)
        // 登录业务需要处理的内容
        callback.onSuccess(message, entity)
    }

    override fun onFailed(code: Int, e: Exception) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, code, e)
            return
        }
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_FAILED)
        // 登录业务需要处理的内容
        callback.onFailed(code, e)
    }

    /**
     * Cancel only reaches the director, with an empty argument array; without a redirect the call
     * ends here.
     */
    override fun onCancel() {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, *ArrayHelper.EMPTY)
        }
    }

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
