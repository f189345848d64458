package com.landaren.combo.net

import okhttp3.Request

/**
 * One request of a NetClient: run once, either asynchronously (enqueue) or on the calling thread
 * (execute); clone gives a fresh call for a retry.
 */
interface ICall<T> {
    fun clone(): ICall<T>

    fun request(): Request

    fun enqueue(callback: ICallback<T>)

    fun isExecuted(): Boolean

    fun execute(): Response<T>

    fun cancel()

    fun isCanceled(): Boolean
}
