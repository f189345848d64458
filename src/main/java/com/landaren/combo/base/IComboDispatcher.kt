/*
 * Dispatches a named function call with string params, with or without a string result.
 */
package com.landaren.combo.base

interface IComboDispatcher {

    fun invoke(functionName: String, params: String?, index: Int)

    fun invokeReturn(functionName: String, params: String?): String
}
