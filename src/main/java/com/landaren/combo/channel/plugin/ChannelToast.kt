/*
 * Shows channel toast messages by handing the text to ToastUtils.show.
 */
package com.landaren.combo.channel.plugin

import com.landaren.combo.support.ToastUtils

object ChannelToast {
    fun showText(text: String) {
        ToastUtils.show(text)
    }
}
