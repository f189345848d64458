/*
 * Makes init responses wait on a shared latch until the AB test step counts it down, then hands
 * them to the normal response handling. startLock must run before the response arrives so that
 * both success and failure paths block. The latch starts at zero, so without startLock nothing
 * waits.
 */
package com.landaren.combo.common

import java.util.concurrent.CountDownLatch

/**
 * Description : 对于 init 请求做的 AB 测试逻辑适配
 */
abstract class ComboInitResponseCallback<T> : ComboResponseCallback<T>() {
    override fun onResponse(response: BaseResponse<T>?) {
        waitLock()
        super.onResponse(response)
    }

    override fun onFailure(t: Throwable) {
        waitLock()
        super.onFailure(t)
    }

    companion object {
        /**
         * startLock replaces this latch rather than resetting it, so a callback already waiting
         * keeps the old one.
         */
        private var abTestLock: CountDownLatch = CountDownLatch(0)

        //  init 需要等待 AB 测试数据，这里会阻塞 countDownLatch.await()
        fun startLock(count:Int =1 ) {
            abTestLock = CountDownLatch(count)
        }

        fun countDownLock() {
            try {
                abTestLock.countDown()
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }

         private fun waitLock() {
            try {
                // Blocks the calling thread; an interrupt is only printed, and the response is
                // still handled.
                abTestLock.await()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
