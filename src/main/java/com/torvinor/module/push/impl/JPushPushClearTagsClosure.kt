/*
 * Asks the push SDK to remove every tag, and stores the callback in the shared tag queue under the
 * sequence number sent.
 */
package com.torvinor.module.push.impl

import cn.jpush.android.api.JPushInterface
import com.landaren.combo.base.IInvokeCallback

/**
 * 清除全部标签
 * @param callback the return value callback
 */
class JPushPushClearTagsClosure(private val callback: IInvokeCallback) : Function0<Unit> {

    override fun invoke() {
        JPushInterface.cleanTags(JPushPush.context, JPushPush.sequence)
        JPushPush.tagQueue[JPushPush.sequence++] = callback
    }
}
