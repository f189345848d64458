/*
 * Asks the push SDK whether the given tag is bound, sending the shared sequence number with the
 * request.
 */
package com.torvinor.module.push.impl

import cn.jpush.android.api.JPushInterface
import com.landaren.combo.base.IInvokeCallback

class JPushPushCheckTagBindStatusClosure(private val params: String?, private val callback: IInvokeCallback) : Function0<Unit> {

    override fun invoke() {
        JPushInterface.checkTagBindState(JPushPush.context, JPushPush.sequence, params)
        // The callback is stored under the number just sent, and only then does the counter
        // advance.
        JPushPush.tagQueue[JPushPush.sequence++] = callback
    }
}
