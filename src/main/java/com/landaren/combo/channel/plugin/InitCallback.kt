/*
 * Adapts the channel SDK's init result to the account module's init callback. Every result is
 * first reported through kibanaReport with its code and msg.
 */
package com.landaren.combo.channel.plugin

import com.torvinor.module.platform.utils.PlatformTools
import com.landaren.combo.interf.IAccountModule

/**
 * 初始化回调
 */
class InitCallback(private val callback: IAccountModule.IAccountModuleInitCallback) : CNChannelPlatform.InitCallBack {
    override fun callInitResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "init_callback",
                "func_name" to "init",
                "code" to code,
                "msg" to msg
            )
        )
        // Only code 0 counts as success. Any other code, for example -1 with msg "timeout", goes
        // to onFailed, with the msg wrapped in a RuntimeException.
        if (code == 0) {
            callback.onSuccess(msg)
        } else {
            callback.onFailed(code, RuntimeException(msg))
        }
    }
}
