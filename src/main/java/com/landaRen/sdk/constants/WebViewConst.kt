/*
 * Holds the web function names, each built on the shared web_ prefix.
 */
package com.landaRen.sdk.constants

object WebViewConst {
    object FuncName {
        const val BASE = "web_"

        const val SET_WEB_VIEW_VOLUME = BASE + "set_volume"
    }
}
