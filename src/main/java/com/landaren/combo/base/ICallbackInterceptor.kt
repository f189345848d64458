/*
 * Receives InvokeResult values as one link of the chain that InvokeResult.process walks.
 */
package com.landaren.combo.base

interface ICallbackInterceptor {
    fun intercept(invokeResult: InvokeResult)
}
