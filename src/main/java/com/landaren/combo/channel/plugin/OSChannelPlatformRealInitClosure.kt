/*
 * Adapts the channel platform's init result to the account module callback: failures pass straight
 * through, while success first marks the game initialized and runs the notification check.
 */
package com.landaren.combo.channel.plugin

import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.interf.IAccountModule

/**
 * Description : 用个适配器处理 init 以及 通知管理器
 */
class OSChannelPlatformRealInitClosure internal constructor(
    private val callback: IAccountModule.IAccountModuleInitCallback
) : OSChannelPlatform.InitCallBack {

    override fun onFailed(code: Int, e: Exception) {
        callback.onFailed(code, e)
    }

    override fun onSuccess(message: String) {
        ComboLoginManager.gameInitSuccess()
        // Success reaches the caller only from inside this block, after the notification check
        // calls it.
        ComboLoginManager.checkNotification {
            callback.onSuccess(message)
        }
    }
}
