/*
 * Sets an alias by reporting it to the server with this device's registration ID, then answers the
 * callback with success or failure, echoing the alias either way.
 */
package com.torvinor.module.push.impl

import cn.jpush.android.api.JPushInterface
import com.landaren.combo.base.IInvokeCallback
import com.torvinor.module.push.PushInvokeResult

class JPushPushSetAliasClosure(private val params: String?, private val callback: IInvokeCallback) : Function0<Unit> {

    override fun invoke() {
        JPushPush.reportAlias(JPushInterface.getRegistrationID(JPushPush.context), params) { success ->
            if (success) callback.callbackSuccess("set_alias success", "alias" to params)
            else callback.callback(PushInvokeResult.FAILED, "设置alias失败", "alias" to params)
        }
    }
}
