/*
 * Runs one OkHttp request, either synchronously or asynchronously, and turns the raw OkHttp
 * response into the library's Response<T> using a converter looked up on the NetClient. Both
 * enqueue and execute mark the instance executed under its lock, report any stored creation
 * failure instead of sending, honour an earlier cancel, and then pass the raw response to
 * parseResponse. parseResponse gives the returned response a placeholder body that only keeps
 * content type and length. It returns a null success for 204/205 and otherwise converts the body
 * through a wrapper that remembers I/O errors, so those are rethrown instead of the converter's
 * RuntimeException.
 */
package com.landaren.combo.net.okhttp

import com.landaren.combo.log.ILogger
import com.landaren.combo.log.LoggerFactory
import com.landaren.combo.net.ICall
import com.landaren.combo.net.ICallback
import com.landaren.combo.net.NetClient
import com.landaren.combo.net.rxadapter.HttpException

import java.io.IOException
import java.lang.reflect.Type
import java.util.ArrayList

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

class OkHttpCall<T>(
    private val type: Type,
    private val netClient: NetClient,
    private val realClient: OkHttpClient,
    private val request: Request,
    private val exceptionHandlers: ArrayList<NetClient.IExceptionHandler>,
    private val creationFailure: Throwable? = null,
) : ICall<T> {

    /**
     * Read without the lock in enqueue, execute and isCanceled, and set before the lock in cancel,
     * so a cancel made before the call starts is still seen.
     */
    @Volatile
    private var canceled = false

    /**
     * Guarded by the instance lock; a second enqueue throws IllegalStateException, while a second
     * execute returns it inside an error Response because execute catches every Exception.
     */
    private var executed = false
    private val logger: ILogger = LoggerFactory.getLogger("combo_net")

    /**
     * Created once per instance, so repeating the request needs clone, which builds a new OkHttp
     * Call from the same inputs.
     */
    private val rawCall: Call = realClient.newCall(request)

    override fun clone(): OkHttpCall<T> {
        return OkHttpCall(type, netClient, realClient, request, exceptionHandlers, creationFailure)
    }

    override fun request(): Request {
        synchronized(this) {
            return rawCall.request()
        }
    }

    override fun enqueue(callback: ICallback<T>) {
        synchronized(this) {
            check(!executed) { "Already executed." }
            executed = true
        }

        // A failure while creating the call is also passed to the exception handlers so other plugins see it
        if (creationFailure != null) {
            // The callback hears about the creation failure before the exception handlers, and no
            // request is sent.
            callFailure(callback, creationFailure)
            exceptionHandlers.forEach { it.onError(creationFailure) }
            return
        }

        if (canceled) {
            // Cancelling the OkHttp call before enqueueing it makes OkHttp report the cancellation
            // through onFailure instead of delivering a response.
            rawCall.cancel()
        }

        rawCall.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                var parsedResponse: com.landaren.combo.net.Response<T>
                try {
                    // Converter errors, and I/O errors rethrown by throwIfCaught, are sent to the
                    // callback's onFailure instead of escaping into OkHttp.
                    parsedResponse = parseResponse(response)
                } catch (e: Throwable) {
                    callFailure(callback, e)
                    return
                }

                try {
                    // Non-2xx responses reach the caller as an HttpException failure; anything
                    // thrown by the callback itself is only printed.
                    if (parsedResponse.isSuccessful()) {
                        callback.onResponse(this@OkHttpCall, parsedResponse)
                    } else {
                        callback.onFailure(this@OkHttpCall, HttpException(parsedResponse))
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

            }

            override fun onFailure(call: Call, e: IOException) {
                callFailure(callback, e)

            }
        })
    }

    override fun isExecuted(): Boolean {
        synchronized(this) {
            return executed
        }
    }

    override fun execute(): com.landaren.combo.net.Response<T> {
        try {
            synchronized(this) {
                check(!executed) { "Already executed." }
                executed = true
            }

            // A creation failure that is not an Exception is wrapped in RuntimeException so it
            // fits Response.error.
            if (creationFailure != null) {
                exceptionHandlers.forEach { it.onError(creationFailure) }
                return com.landaren.combo.net.Response.error(
                    throwable = creationFailure as? Exception ?: RuntimeException(creationFailure)
                )
            }

            if (canceled) {
                rawCall.cancel()
            }

            // I/O failures from execute and converter errors are all caught below and returned as
            // Response.error rather than thrown.
            return parseResponse(rawCall.execute())

        } catch (e: Exception) {
            return com.landaren.combo.net.Response.error(throwable = e)
        }
    }

    @Throws(IOException::class)
    fun parseResponse(rawResponse: Response): com.landaren.combo.net.Response<T> {
        val rawBody = rawResponse.body
        if (rawBody == null) {
            throw RuntimeException("okhttp3 response body == null, it should not happened")
        }

        // The returned response keeps status and headers, but its raw body throws if anything
        // tries to read it again.
        val rawResp = rawResponse.newBuilder()
            .body(NoContentResponseBody(rawBody.contentType(), rawBody.contentLength()))
            .build()

        val code = rawResponse.code
        val response: com.landaren.combo.net.Response<T>
        // For example, 404 gives an error response with the body drained and closed, 204 gives
        // success(null), and 200 runs the converter.
        if (code < 200 || code > 299) {

            val buffer = Buffer()
            rawBody.use { it.source().readAll(buffer) }
            response = com.landaren.combo.net.Response.error(rawResp)

        } else if (code == 204 || code == 205) {
            rawBody.close()
            response = com.landaren.combo.net.Response.success(null, rawResp)
        } else {
            // The wrapper records an IOException thrown while the converter reads, so the catch
            // below can rethrow that instead of the RuntimeException.
            val catching = ExceptionCatchingRequestBody(rawBody)
            try {
                val value = converterResponse(type, catching)
                //todo 类型转换异常 应该尝试取msg吧能
                response = com.landaren.combo.net.Response.success(value, rawResp)
            } catch (e: RuntimeException) {
                // If the underlying source threw an exception, propagate that rather than indicating
                // that it was a runtime exception.
                catching.throwIfCaught()
                throw e
            }
        }
        return response
    }

    override fun cancel() {
        // The flag is set first so a concurrent enqueue or execute that has not started yet
        // cancels its raw call.
        canceled = true
        synchronized(this) {
            rawCall.cancel()
        }
    }

    override fun isCanceled(): Boolean {
        if (canceled) {
            return true
        }
        synchronized(this) {
            return rawCall.isCanceled()
        }
    }

    private fun converterResponse(type: Type, value: ResponseBody): T {
        return netClient.findResponseBodyConverter<T>(type).convert(value)
    }

    /**
     * Exceptions thrown by the callback's onFailure are logged to the combo_net logger and not
     * rethrown.
     */
    private fun callFailure(callback: ICallback<T>, e: Throwable) {
        try {
            callback.onFailure(this, e)
        } catch (t: Throwable) {
            logger.e(t.stackTraceToString())
        }
    }


    /**
     * Each source() call wraps the delegate's source again; the last IOException any read throws
     * is kept in thrownException.
     */
    class ExceptionCatchingRequestBody(private val delegate: ResponseBody) : ResponseBody() {

        var thrownException: IOException? = null

        override fun contentType(): MediaType? {
            return delegate.contentType()
        }

        override fun contentLength(): Long {
            return delegate.contentLength()
        }

        override fun source(): BufferedSource {
            return (delegate.source().let {
                object : ForwardingSource(it) {
                    override fun read(sink: Buffer, byteCount: Long): Long {
                        return try {
                            super.read(sink, byteCount)
                        } catch (e: IOException) {
                            thrownException = e
                            throw e
                        }
                    }
                }
            }).buffer()
        }

        override fun close() {
            delegate.close()
        }

        @Throws(IOException::class)
        fun throwIfCaught() {
            val t = thrownException
            if (t != null) {
                throw t
            }
        }
    }


    /**
     * Stands in for a body that has already been consumed or converted; only the metadata remains
     * readable.
     */
    class NoContentResponseBody(
        private val contentType: MediaType?,
        private val contentLength: Long
    ) : ResponseBody() {
        override fun contentType(): MediaType? {
            return contentType
        }

        override fun contentLength(): Long {
            return contentLength
        }

        override fun source(): BufferedSource {
            throw IllegalStateException("Cannot read raw response body of a converted body.")
        }

    }

}
