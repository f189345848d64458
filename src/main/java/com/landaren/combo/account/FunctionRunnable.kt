/*
 * Adapts a Kotlin lambda to Runnable; the lambda's return value is discarded.
 */
package com.landaren.combo.account

class FunctionRunnable(private val function: () -> Any?) : Runnable {
    override fun run() {
        function.invoke()
    }
}
