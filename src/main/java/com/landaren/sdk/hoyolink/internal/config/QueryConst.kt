/*
 * Query parameter names that analyzeUri reads from the launch URI.
 */
package com.landaren.sdk.hoyolink.internal.config

object QueryConst {
    /**
     * 暴露query param给外部使用
     */
    const val UTM = "utm"
    const val CHANNEL = "channel"
    const val BACK_URL = "backurl"
}
