/*
 * Passes a stored success flag and MD5 to the callback when run.
 */
package com.landaren.combo.font

class DeliverResultRunnable(private val callback : (Boolean, String?) -> Unit,private val isSuccess: Boolean, private val md5: String?) : Runnable {
    override fun run() {
        callback.invoke(isSuccess,md5)
    }
}
