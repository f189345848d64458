/*
 * Holds an app's identity and auth key, and only appName can be changed.
 */
package com.landaren.platform.account.sdk.bean

data class GameAuthInfo internal constructor(
    var appName: String? = "",
    val packageName: String? = "",
    val signature: String? = "",
    val authKey: String? = ""
)
