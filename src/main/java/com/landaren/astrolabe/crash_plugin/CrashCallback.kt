/*
 * Callback that receives a crash's type and its string parameters, and may throw.
 */
package com.landaren.astrolabe.crash_plugin

interface CrashCallback {
    @Throws(Exception::class)
    fun onCrash(type: Enum<CrashType>, params: Map<String, String>)
}
