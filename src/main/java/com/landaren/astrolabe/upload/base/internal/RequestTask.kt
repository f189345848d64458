/*
 * Executes one prepared request synchronously, parses a successful answer and fills a BaseResult
 * with status, request id and headers. Network, HTTP and parse failures each go through fail,
 * which tells completedCallback before the exception is thrown.
 */
package com.landaren.astrolabe.upload.base.internal

import com.landaren.astrolabe.upload.base.exception.ClientException
import com.landaren.astrolabe.upload.base.exception.ServiceException
import com.landaren.astrolabe.upload.base.network.BaseResult
import com.landaren.astrolabe.upload.base.network.ExecutionContext
import java.io.IOException
import java.util.concurrent.Callable
import okhttp3.Request

/**
 * Runs one request on the context's client and parses the answer. A network failure is tried
 * again until MAX_RETRY attempts have failed; the outcome also goes to the context's callbacks.
 */
class RequestTask<T, R>(
    private val request: Request,
    private val parser: ResponseParser<*>,
    private val context: ExecutionContext<R>,
    private var currentRetryCount: Int
) : Callable<T> {

    companion object {
        private const val MAX_RETRY = 2
    }

    @Suppress("UNCHECKED_CAST")
    override fun call(): T {
        val response = try {
            context.client.newCall(request).execute()
        } catch (e: IOException) {
            // Retries by calling itself: starting from 0 with MAX_RETRY 2, execute runs up to
            // three times, while a starting count of 2 or more allows only one attempt.
            if (currentRetryCount < MAX_RETRY) {
                currentRetryCount++
                return call()
            }
            throw fail(ClientException(e.toString(), e), null)
        }
        // use closes the response on every path out of this block, including the throws below.
        response.use {
            if (!it.isSuccessful) {
                // This consumes the body; a missing body gives an empty raw message.
                val raw = it.body?.string() ?: ""
                throw fail(
                    null, ServiceException(
                        it.code, it.message, it.code.toString(), it.header("x-request-id") ?: "",
                        request.url.host, raw
                    )
                )
            }
            val result = try {
                parser.parse(ResponseMessage(it)) as T
            } catch (e: Exception) {
                throw fail(ClientException("parse failed: $e", e), null)
            }
            // Progress is reported once, after success, with current equal to total, and only when
            // the body length is known and above zero.
            request.body?.contentLength()?.takeIf { size -> size > 0 }?.let { size ->
                context.progressCallback?.onProgress(context.request, size, size)
            }
            (result as? BaseResult)?.let { r ->
                r.statusCode = it.code
                r.requestId = it.header("x-request-id")
                r.responseHeader = it.headers.toMap()
                context.completedCallback?.onSuccess(context.request, r)
            }
            return result
        }
    }

    /**
     * Each caller here passes exactly one non-null exception, and that exception is returned for
     * the caller to throw.
     */
    private fun fail(clientException: ClientException?, serviceException: ServiceException?): Exception {
        context.completedCallback?.onFailure(context.request, clientException, serviceException)
        return clientException ?: serviceException!!
    }
}
