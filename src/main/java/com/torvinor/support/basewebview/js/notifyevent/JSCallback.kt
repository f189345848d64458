/*
 * Single-method callback that receives a possibly null string result.
 */
package com.torvinor.support.basewebview.js.notifyevent

fun interface JSCallback {
    fun onResult(value: String?)
}
