/*
 * Adapts a no-argument callback to the permission-result interface, so the same callback runs
 * whether the permission request succeeds or fails.
 */
package com.landaren.combo.account

import com.landaren.combo.PermissionWithTips
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * des: 通知权限请求结果回调（包装），成功或失败都执行 callback
 */
class ComboLoginManagerCheckNotificationRequestNotificationPermissionParamClosure(private val callback: () -> Unit) :
    PermissionWithTips.RequestPermissionResultCallback {

    /**
     * Shared by all instances; when m__m is set and isRedirect returns true for index 0
     * (onSuccess) or 1 (onFailure), the call goes to invocationDispatch and callback is not
     * invoked.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }


    override fun onSuccess() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        callback.invoke()
    }

    override fun onFailure() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        callback.invoke()
    }

}
