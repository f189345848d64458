/*
 * Removes an alias through a server call keyed by this device's registration ID rather than the
 * SDK. It then maps the boolean outcome onto the callback, echoing the alias in both cases.
 */
package com.torvinor.module.push.impl

import cn.jpush.android.api.JPushInterface
import com.landaren.combo.base.IInvokeCallback
import com.torvinor.module.push.PushInvokeResult

class JPushPushDeleteAliasClosure(private val params: String?, private val callback: IInvokeCallback) : Function0<Unit> {

    override fun invoke() {
        JPushPush.serverDelAlias(JPushInterface.getRegistrationID(JPushPush.context), params) { success ->
            if (success) callback.callbackSuccess("delete_alias success", "alias" to params)
            else callback.callback(PushInvokeResult.FAILED, "删除alias失败", "alias" to params)
        }
    }
}
