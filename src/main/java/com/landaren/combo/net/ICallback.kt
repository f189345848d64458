package com.landaren.combo.net

/**
 * Receives the outcome of a request: exactly one of these is expected for each call.
 */
interface ICallback<T> {

    /**
     * @param call 当前请求对象
     * @param response 请求结果
     */
    fun onResponse(call: ICall<T>, response: Response<T>)

    /**
     * @param call 当前请求对象
     * @param t 异常
     */
    fun onFailure(call: ICall<T>, t: Throwable)
}
