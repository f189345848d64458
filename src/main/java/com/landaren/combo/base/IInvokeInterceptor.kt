/*
 * Receives an Invocation as one link of the interceptor chain that Invocation drives.
 */
package com.landaren.combo.base

interface IInvokeInterceptor {
    fun intercept(invocation: Invocation)
}
