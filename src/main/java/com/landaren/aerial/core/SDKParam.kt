/*
 * Holds the app's id, key and secret; appId keys local storage.
 */
package com.landaren.aerial.core

data class SDKParam(
    val appId: String = "",
    val appKey: String = "",
    val appSecret: String = ""
)
