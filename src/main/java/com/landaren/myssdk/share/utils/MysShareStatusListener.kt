/*
 * Callbacks for a share's start, success, cancellation, or error code.
 */
package com.landaren.myssdk.share.utils

interface MysShareStatusListener {
    fun onShareError(errorCode: Int)

    fun onShareSuccess()

    fun onShareCancel()

    fun onShareStart()
}
