/*
 * Removes one local notification whose ID arrives as text and is converted with getLongSaft. Null
 * or empty input is only logged.
 */
package com.torvinor.module.push.impl

import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.torvinor.framework.utils.ComboLog

/**
 * 清除指定id的通知消息
 * @param params 通知消息的id
 */
class JPushPushRemoveLocalNotificationClosure(private val params: String?) : Function0<Unit> {

    override fun invoke() {
        if (TextUtils.isEmpty(params)) {
            ComboLog.w("remove local notification,but the params is null")
            return
        }

        JPushInterface.removeLocalNotification(JPushPush.context, JPushPush.getLongSaft(params))
    }
}
