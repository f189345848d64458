package com.landaren.astrolabe.upload.base.internal

import com.landaren.astrolabe.upload.base.network.ExecutionContext
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * A submitted RequestTask; reading result waits for it and throws what the task threw.
 */
class AsyncTask<T> private constructor(
    private val future: Future<T>,
    val context: ExecutionContext<*>
) {
    companion object {
        fun <T> wrapRequestTask(future: Future<T>, context: ExecutionContext<*>): AsyncTask<T> {
            return AsyncTask(future, context)
        }
    }

    val result: T
        get() = try {
            future.get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
}
