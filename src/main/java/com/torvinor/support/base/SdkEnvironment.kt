package com.torvinor.support.base

import com.landaren.combo.common.ComboNetClient

/**
 * The server environment the game set (all_set_env) and the common request headers.
 */
object SdkEnvironment {
    var env: String = ""
        private set

    fun setEnv(env: String) {
        this.env = env
    }

    /**
     * The common SDK request headers, then the given ones (which win on the same key).
     */
    fun getHeader(headers: Map<String, String>?): Map<String, String> {
        val result = HashMap(ComboNetClient.httpHeader)
        headers?.let { result.putAll(it) }
        return result
    }
}
