/*
 * Joins a result and its explanation with " | ", optionally appending a throwable's message. Each
 * overload returns invocationDispatch's result when m__m.isRedirect is true for its index.
 */
package com.landaRen.support.utils

import com.landaren.hotfix.runtime.patch.RuntimeDirector

object MessageUtils {
    @JvmField
    var m__m: RuntimeDirector? = null
    fun makeMessage(result: String, explain: String): String {
        return if (m__m?.isRedirect(0) ?: false) {
            m__m?.invocationDispatch(0,this,result,explain) as String
        } else {
            "$result | $explain"
        }
    }

    fun makeMessage(result: String, explain: String, throwable: Throwable): String {
        return if (m__m?.isRedirect(1) ?: false) {
            m__m?.invocationDispatch(1,this,result,explain,throwable) as String
        } else {
            val msg = throwable.message
            // A null or empty message is dropped; otherwise ("fail", "timeout", e) with message
            // "reset" gives "fail | timeout | reset".
            makeMessage(result, if (msg.isNullOrEmpty()) explain else "$explain | $msg")
        }
    }
}
