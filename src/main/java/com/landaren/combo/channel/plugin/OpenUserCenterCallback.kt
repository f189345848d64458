/*
 * Forwards the channel SDK's user-center success and failure results, with their code and message
 * unchanged, to the account module's user-center callback.
 */
package com.landaren.combo.channel.plugin

import com.landaren.combo.interf.IAccountModule

class OpenUserCenterCallback(private val callback: IAccountModule.IUserCenterCallback) : CNChannelPlatform.OpenUcCallBack {

    override fun onSuccess(message: String) {
        callback.onSuccess(message)
    }

    override fun onFailed(code: Int, message: String) {
        callback.onFailed(code, message)
    }
}
