/*
 * Logout callback for role switching whose cancel, failure and success handlers all do nothing.
 */
package com.landaren.combo.channel.plugin

class OSChannelPlatformSwitchRoleClosure internal constructor() : OSChannelPlatform.LogoutCallBack {
    override fun onCancel() {

    }

    override fun onFailed(code: Int, e: Exception) {

    }

    override fun onSuccess(message: String) {

    }
}
