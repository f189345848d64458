/*
 * Success or failure callback: a message on success, a code plus exception on failure.
 */
package com.landaren.combo.interf

interface INormalCallback {
    fun onSuccess(message: String)
    fun onFailed(code: Int, e: Exception)
}
