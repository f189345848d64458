/*
 * Deletes the tags parsed from the params string. The callback is stored under the sequence number
 * sent with the request, and then the counter advances.
 */
package com.torvinor.module.push.impl

import cn.jpush.android.api.JPushInterface
import com.landaren.combo.base.IInvokeCallback

class JPushPushDeleteTagsClosure(private val params: String?, private val callback: IInvokeCallback) : Function0<Unit> {

    override fun invoke() {
        JPushInterface.deleteTags(JPushPush.context, JPushPush.sequence, JPushPush.parseTags(params))
        JPushPush.tagQueue[JPushPush.sequence++] = callback
    }
}
