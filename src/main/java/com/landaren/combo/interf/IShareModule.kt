/*
 * Declares sharing with a result callback, and a channel query with a default.
 */
package com.landaren.combo.interf

import kotlin.Pair

import org.json.JSONArray

interface IShareModule : IComboModuleInterfaceRoot, IGameLifecycle {

    fun share(params: String?, callback: IShareCallback?)

    /*
    * 获取可用的分享通道
    * */
    fun usableShareChannel(): String {
        // The default returns an empty JSON array string, so implementations without channels need
        // not override it.
        return JSONArray().toString()
    }

    interface IShareCallback {

        /**
         * Besides code and message, results may carry any number of named extra values.
         */
        fun onShareResult(code: Int, msg: String, vararg data: Pair<String, Any?>)

    }

    object InvokeName {
        const val SHARE = "share"
        const val GET_USABLE_CHANNELS = "platforms"
    }
}
