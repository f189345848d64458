/*
 * Requests the full tag list from the push SDK, keeping the callback in the tag queue under the
 * sequence number sent.
 */
package com.torvinor.module.push.impl

import cn.jpush.android.api.JPushInterface
import com.landaren.combo.base.IInvokeCallback

class JPushPushGetAllTagsClosure(private val callback: IInvokeCallback) : Function0<Unit> {

    override fun invoke() {
        JPushInterface.getAllTags(JPushPush.context, JPushPush.sequence)
        JPushPush.tagQueue[JPushPush.sequence++] = callback
    }
}
