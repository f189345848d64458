/*
 * Sets the tags parsed from the params string, storing the callback in the tag queue under the
 * sequence number sent with the request.
 */
package com.torvinor.module.push.impl

import cn.jpush.android.api.JPushInterface
import com.landaren.combo.base.IInvokeCallback

class JPushPushSetTagsClosure(private val params: String?, private val callback: IInvokeCallback) : Function0<Unit> {

    override fun invoke() {
        JPushInterface.setTags(JPushPush.context, JPushPush.sequence, JPushPush.parseTags(params))
        JPushPush.tagQueue[JPushPush.sequence++] = callback
    }
}
