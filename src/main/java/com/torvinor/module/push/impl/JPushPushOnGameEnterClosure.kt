/*
 * When the game is entered, handles the alias according to the configured alias type. It may skip
 * it, set the role ID as alias through the SDK, or report the registration ID to the server.
 */
package com.torvinor.module.push.impl

import cn.jpush.android.api.JPushInterface
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.BasePushModuleImpl
import com.torvinor.module.push.PushUtils
import com.torvinor.openapi.ComboApplication

object JPushPushOnGameEnterClosure : Function0<Unit> {

    override fun invoke() {
        if (JPushPush.aliasType == BasePushModuleImpl.NOT_AUTO_SEND_ALIAS) {
            ComboLog.i("need not auto set alias on enter game")
            return
        }

        if (JPushPush.aliasType == BasePushModuleImpl.CLIENT_AUTO_SEND_ALIAS) {
            // This uses and advances the sequence number but stores no callback in the tag queue,
            // so no caller is told the result.
            JPushInterface.setAlias(JPushPush.context, JPushPush.sequence++, PushUtils.getRoleId())
            ComboLog.i("auto set alias by client")
            return
        }

        // An alias type matching none of the three checked values falls through and does nothing.
        if (JPushPush.aliasType == BasePushModuleImpl.SERVER_AUTO_SEND_ALIAS) {
            ComboLog.i("auto set alias by server")
            // No alias argument is passed here, and the empty handler ignores the outcome.
            JPushPush.reportAlias(
                JPushInterface.getRegistrationID(
                    ComboApplication.getContext()
                )
            ) {
                // 自动添加的alias不需要返回处理结果
            }
            return
        }
    }
}
