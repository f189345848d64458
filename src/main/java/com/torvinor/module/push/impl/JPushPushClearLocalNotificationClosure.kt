/*
 * Clears all local notifications through the push SDK using the shared context.
 */
package com.torvinor.module.push.impl

import cn.jpush.android.api.JPushInterface

/**
 * 清空所有通知栏消息
 */
object JPushPushClearLocalNotificationClosure : Function0<Unit> {
    override fun invoke() {
        JPushInterface.clearLocalNotifications(JPushPush.context)
    }
}
