/*
 * Reports the outcome of a named invocation as a return code, a message and optional data, given
 * either as one value or as pairs, or else as plain text.
 */
package com.landaren.combo.base

interface IInvokeCallback {

    companion object {
        const val INVOKE_SUCCESS = 0
        const val INVOKE_NO_SUCH_METHOD = -10
        const val INVOKE_ERROR_UNKNOWN = -11
    }

    fun invokeName(): String

    fun callback(returnCode: Int, returnMessage: String, data: Any? = null)

    fun callback(returnCode: Int, returnMessage: String, vararg data: Pair<String, Any?>)

    fun callbackSuccess(message: String, data: Any? = null)

    fun callbackSuccess(message: String, vararg data: Pair<String, Any?>)

    fun callbackPlainText(data: String?)
}
