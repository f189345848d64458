/*
 * String names of the JavaScript bridge calls for game volume, request headers and share
 * platforms.
 */
package com.torvinor.support.basewebview.constans

object JsConstant {
    const val JSBRIDGE_GET_GAME_VOLUME = "getGameVolume"
    const val JSBRIDGE_GET_HTTP_HEADER_BRIDGE_NAME = "getHTTPRequestHeaders"
    const val JSBRIDGE_ON_MENU_SHARE_PLATFORMS = "onMenuSharePlatforms"
}
