/*
 * Runs a suspending API call on the IO dispatcher and turns its BaseResponse into a Result, so
 * failures come back as Error rather than being thrown.
 */
package com.landaRen.support.http

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object APIUtils {

    suspend fun <T> wrap(call: suspend CoroutineScope.() -> BaseResponse<T?>): Result<T?> =
        withContext(Dispatchers.IO) {
            try {
                val response = call()
                // A throw while checking the response ends up in getOrElse, and a throw from call
                // itself reaches the outer catch.
                response.runCatching {
                    if (isSuccess()) {
                        Result.Success(data)
                    } else {
                        Result.Error(APIException(retCode, toast))
                    }
                }.getOrElse {
                    Result.Error(it)
                }
            } catch (t: Throwable) {
                Result.Error(t)
            }
        }
}
