/*
 * Adapts a no-argument Kotlin function into a Runnable that invokes it.
 */
package com.torvinor.module.platform

import kotlin.jvm.functions.Function0

/**
 * comboSDK内部的切换到ui线程的方法
 *
 */
class PlatformHandlerRunOnUiThreadClosure(private val callback: Function0<Unit>) : Runnable {

    override fun run() {
        callback.invoke()
    }

}
