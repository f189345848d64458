/*
 * String keys for channel web pages: the key that carries a page URL and a bridge name.
 */
package com.landaren.combo.channel.plugin.webview

object ChannelWebConst {
    const val WEB_URL = "channel_web_url"

    const val BILI_DELETE_ACCOUNT_BRIDGE = "biliCloseAccount"
}
