/*
 * Adapts ICallback's two-argument callbacks to simpler ones. Success passes on only the response
 * body, which may be null. Failure passes a new Throwable whose message comes from ErrorTranslator
 * and whose cause is the original error.
 */
package com.landaren.combo.net

abstract class CommonCallback<T> : ICallback<T> {

    /**
     * 请求成功回调
     */
    abstract fun onResponse(response: T?)

    /**
     * 请求失败回调
     * @param t 异常
     */
    abstract fun onFailure(t: Throwable)

    /**
     * @param call 当前请求对象
     * @param response 请求结果
     */
    override fun onResponse(call: ICall<T>, response: Response<T>) {
        onResponse(response.body)
    }

    /**
     * @param call 当前请求对象
     * @param t 异常
     */
    override fun onFailure(call: ICall<T>, t: Throwable) {
        // The original throwable is kept as the cause, so the stack trace survives even when the
        // translated message is empty.
        onFailure(Throwable(ErrorTranslator.getErrorMsg(t), t))
    }

    companion object {
        private val emptyCallback = object : CommonCallback<Any?>() {
            override fun onFailure(t: Throwable) {
            }

            override fun onResponse(response: Any?) {
            }
        }

        val EMPTY: CommonCallback<Any>
            @Suppress("UNCHECKED_CAST")
            get() = emptyCallback as CommonCallback<Any>
    }
}
