/*
 * Holds one call's outcome while it passes along an ordered list of ICallbackInterceptor. process
 * builds a new result at the next position and hands it on, and stops after the last interceptor.
 */
package com.landaren.combo.base

class InvokeResult(
    val invokeIndex: Int,
    val invokeName: String,
    val returnCode: Int,
    val returnMessage: String,
    val data: Any?,
    private val interceptors: List<ICallbackInterceptor>,
    private val index: Int
) {

    fun process(
        invokeIndex: Int,
        invokeName: String,
        returnCode: Int,
        returnMessage: String,
        data: Any?
    ) {
        if (index + 1 < interceptors.size) {
            interceptors[index + 1].intercept(
                InvokeResult(
                    invokeIndex,
                    invokeName,
                    returnCode,
                    returnMessage,
                    data,
                    interceptors,
                    index + 1
                )
            )
        }
    }

    companion object {
        /**
         * Int.MIN_VALUE lies far from the 0, -10 and -11 codes defined in IInvokeCallback.
         */
        const val PLAIN_TEXT_RESULT = Int.MIN_VALUE
    }

}
