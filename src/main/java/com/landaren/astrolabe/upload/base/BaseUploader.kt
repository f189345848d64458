/*
 * Sends HTTP requests for uploads and info lookups through OkHttp on a shared five-thread pool.
 * Each public method turns the request's RequestMessage into an OkHttp Request and stores the
 * caller's IUploadCallback in an ExecutionContext as progress and completion callbacks. It then
 * wraps the request in a RequestTask, submits it to the pool, and returns the result read from the
 * AsyncTask wrapper, cast to N. File transfers use the client with the long call timeout, while
 * info calls use the short one. Any Throwable raised in a method is reported to the callback as a
 * prefixed message, and the method returns null.
 */
package com.landaren.astrolabe.upload.base

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.landaren.astrolabe.upload.AbstractUploader
import com.landaren.astrolabe.upload.IUploadCallback
import com.landaren.astrolabe.upload.base.callback.CompletedCallback
import com.landaren.astrolabe.upload.base.callback.ProgressCallback
import com.landaren.astrolabe.upload.base.exception.ClientException
import com.landaren.astrolabe.upload.base.exception.ServiceException
import com.landaren.astrolabe.upload.base.internal.AsyncTask
import com.landaren.astrolabe.upload.base.internal.RequestMessage
import com.landaren.astrolabe.upload.base.internal.RequestTask
import com.landaren.astrolabe.upload.base.internal.ResponseParser
import com.landaren.astrolabe.upload.base.network.BaseRequest
import com.landaren.astrolabe.upload.base.network.BaseResult
import com.landaren.astrolabe.upload.base.network.ExecutionContext
import com.landaren.astrolabe.upload.base.network.HttpMethod
import java.io.File
import java.nio.charset.Charset
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class BaseUploader : AbstractUploader<BaseUploadConfig>() {

    /**
     * Caps concurrent requests at five, and further submissions wait in the pool's queue. Every
     * thread gets the same name, so thread dumps show no difference between them.
     */
    private val executorService: ExecutorService = Executors.newFixedThreadPool(5, ThreadFactory {
        Thread(it, "upload-android-api-thread")
    })

    /**
     * Used by uploadMultipart and uploadFilePut: a whole transfer may take up to 600 seconds end
     * to end, while connecting is still limited to 30.
     */
    private var innerFileUploadClient: OkHttpClient = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).callTimeout(600, TimeUnit.SECONDS).build()

    /**
     * Used by getInfo and postInfo, where the entire call, including reading the response, must
     * finish within 30 seconds.
     */
    private var innerCommonUploadClient: OkHttpClient = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).callTimeout(30, TimeUnit.SECONDS).build()

    companion object {
        // Created on first access and shared afterwards; lazy's default mode synchronizes that
        // first creation.
        val instance: BaseUploader by lazy {
            BaseUploader()
        }
    }

    /**
     * Performs a GET against the message endpoint with its non-empty headers. The completion
     * callback only forwards failures and never reports success, so callers learn of success from
     * the returned value, which is null after any caught Throwable.
     */
    fun <T: BaseRequest<out BaseResult>, M : ResponseParser<out BaseResult>, N: BaseResult> getInfo(applicationContext: Context, request: T, parser: M, callback: IUploadCallback?): N? {
        try {
            val message: RequestMessage = request.requestMessage
            val context: ExecutionContext<T> = ExecutionContext(innerCommonUploadClient, request, applicationContext)
            context.completedCallback = object: CompletedCallback<T, BaseResult> {

                override fun onSuccess(request: T, result: BaseResult) {
                }

                override fun onFailure(request: T, clientException: ClientException?, serviceException: ServiceException?) {
                    callback?.onFailure(this@BaseUploader.convertExceptionToString(clientException, serviceException))
                }

            }
            val builder: Request.Builder = Request.Builder().url(message.endpoint.toURL())
            // Headers with an empty name or value are skipped. TextUtils.isEmpty treats null as
            // empty, so the non-null assertion on the value cannot fail.
            for (headerName in message.headers.keys) {
                if (!TextUtils.isEmpty(headerName) && !TextUtils.isEmpty(message.headers[headerName])) {
                    builder.addHeader(headerName, message.headers[headerName]!!)
                }
            }
            val getTask: Callable<N?> = RequestTask(builder.get().build(), parser, context, 0)
            // The cast to N is unchecked at runtime because of erasure, so the parser's result
            // type must match the N the caller expects.
            return AsyncTask.wrapRequestTask(executorService.submit(getTask), context).result as N
        } catch (throwable: Throwable) {
            // Any Throwable in this method, from building the URL to reading the result, ends
            // here. The message is this prefix plus the throwable's toString.
            callback?.onFailure("getInfo发生异常：$throwable")
        }
        return null
    }

    /**
     * Follows the same flow as getInfo but sends message.stringBody as a POST body; success is
     * likewise not passed to the callback.
     */
    fun <T: BaseRequest<out BaseResult>, M : ResponseParser<out BaseResult>, N: BaseResult> postInfo(applicationContext: Context, request: T, parser: M, callback: IUploadCallback?): N? {
        try {
            val message: RequestMessage = request.requestMessage
            val context: ExecutionContext<T> = ExecutionContext(innerCommonUploadClient, request, applicationContext)
            context.completedCallback = object: CompletedCallback<T, BaseResult> {
                override fun onSuccess(request: T, result: BaseResult) {
                }

                override fun onFailure(request: T, clientException: ClientException?, serviceException: ServiceException?) {
                    callback?.onFailure(this@BaseUploader.convertExceptionToString(clientException, serviceException))
                }

            }
            val builder: Request.Builder = Request.Builder().url(message.endpoint.toURL())
            for (headerName in message.headers.keys) {
                if (!TextUtils.isEmpty(headerName) && !TextUtils.isEmpty(message.headers[headerName])) {
                    builder.addHeader(headerName, message.headers[headerName]!!)
                }
            }
            // The Content-Type header is both sent as a header and used as the body's media type.
            // When it is absent, "" parses to a null media type and the body carries none of its
            // own.
            val contentType = message.headers["Content-Type"]
            val postContentString = message.stringBody
            val mediaType = (contentType ?: "").toMediaTypeOrNull()
            // an empty string body is sent as an empty byte array
            val bodyBytes = if (TextUtils.isEmpty(postContentString)) ByteArray(0) else postContentString.toByteArray(Charset.forName("UTF-8"))
            // The method name comes from HttpMethod.POST.toString(), so that enum's string form
            // must be exactly the HTTP verb OkHttp expects.
            builder.method(HttpMethod.POST.toString(), RequestBody.create(mediaType, bodyBytes))
            val postTask: Callable<N?> = RequestTask(builder.build(), parser, context, 0)
            return AsyncTask.wrapRequestTask(executorService.submit(postTask), context).result as N
        } catch (throwable: Throwable) {
            callback?.onFailure("postInfo发生异常：$throwable")
        }
        return null
    }

    /**
     * Posts a multipart form with the message parameters as text fields plus the file at
     * uploadFilePath. Unlike the other methods, message headers are not added to the request;
     * Content-Type only sets the file part's media type.
     */
    fun <T: BaseRequest<out BaseResult>, M : ResponseParser<out BaseResult>, N: BaseResult> uploadMultipart(applicationContext: Context, request: T, parser: M, callback: IUploadCallback?): N? {
        try {
            val message: RequestMessage = request.requestMessage
            val context: ExecutionContext<T> = ExecutionContext(innerFileUploadClient, request, applicationContext)
            context.progressCallback = object: ProgressCallback<T> {
                override fun onProgress(request: T, currentSize: Long, totalSize: Long) {
                    // Reports progress as a fraction: for example, 512 of 2048 bytes gives 0.25.
                    // This is float division, so a totalSize of 0 yields NaN or Infinity instead
                    // of throwing.
                    callback?.onProgress(currentSize.toFloat() / totalSize)
                }

            }
            context.completedCallback = object: CompletedCallback<T, BaseResult> {
                override fun onSuccess(request: T, result: BaseResult) {
                    callback?.onSuccess()
                }

                override fun onFailure(request: T, clientException: ClientException?, serviceException: ServiceException?) {
                    callback?.onFailure(this@BaseUploader.convertExceptionToString(clientException, serviceException))
                }

            }

            val builder: Request.Builder = Request.Builder().url(message.endpoint.toURL())
            val file = File(message.uploadFilePath)
            val contentType = (message.headers["Content-Type"] ?: "").toMediaTypeOrNull()
            val fileBody = RequestBody.create(contentType, file)
            val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            // Keys or values that are empty are left out of the form; a null value also counts as
            // empty.
            for (key in message.parameters.keys) {
                if (!TextUtils.isEmpty(key)&& !TextUtils.isEmpty(message.parameters[key])) {
                    multipartBuilder.addFormDataPart(key, message.parameters[key]!!)
                }
            }
            // The file part is added after all parameters and always under the field name "file",
            // with the file's own name as the filename.
            val requestBody = multipartBuilder
                .addFormDataPart("file", file.name, fileBody)
                .build()
            builder.method(HttpMethod.POST.toString(), requestBody)
            val multipartUploadTask: Callable<N?> = RequestTask(builder.build(), parser, context, 0)
            return AsyncTask.wrapRequestTask(executorService.submit<N?>(multipartUploadTask), context).result as N
        } catch (throwable: Throwable) {
            callback?.onFailure("uploadMultipart发生异常:$throwable")
        }
        return null
    }

    /**
     * only support PUT now
     */
    fun <T: BaseRequest<out BaseResult>, M : ResponseParser<out BaseResult>, N: BaseResult> uploadFilePut(applicationContext: Context, request: T, parser: M, callback: IUploadCallback?): N? {
        // Streams the file as the raw PUT body to the endpoint with the message headers,
        // forwarding progress and success to the callback.
        try {
            val message: RequestMessage = request.requestMessage
            val context: ExecutionContext<T> = ExecutionContext(innerFileUploadClient, request, applicationContext)
            context.progressCallback = object: ProgressCallback<T> {
                override fun onProgress(request: T, currentSize: Long, totalSize: Long) {
                    callback?.onProgress(currentSize.toFloat() / totalSize)
                }

            }

            context.completedCallback = object: CompletedCallback<T, BaseResult> {
                override fun onSuccess(request: T, result: BaseResult) {
                    callback?.onSuccess()
                }

                override fun onFailure(request: T, clientException: ClientException?, serviceException: ServiceException?) {
                    callback?.onFailure(this@BaseUploader.convertExceptionToString(clientException, serviceException))
                }

            }

            val uploadFilePath = message.uploadFilePath
            val file = File(uploadFilePath)
            val fileLength: Long = file.length()
            // File.length() returns 0 for a missing file as well as an empty one, so both are
            // rejected here. The thrown ClientException is caught below and reported with the
            // "uploadPut" prefix, not through the completion callback.
            if (fileLength <= 0) {
                throw ClientException("the length of file is 0!")
            }
            val contentType = message.headers["Content-Type"]
            val builder = Request.Builder().url(message.endpoint.toURL())
            for (headerName in message.headers.keys) {
                if (!TextUtils.isEmpty(headerName) && !TextUtils.isEmpty(message.headers[headerName])) {
                    builder.addHeader(headerName, message.headers[headerName]!!)
                }
            }
            // The Content-Type header sets the body's media type; when that header is absent, the
            // body has none.
            val putRequest = builder.method(HttpMethod.PUT.toString(), RequestBody.create((contentType ?: "").toMediaTypeOrNull(), file)).build()
            val putFileTask: Callable<N?> = RequestTask(putRequest, parser, context, 0)
            return AsyncTask.wrapRequestTask(executorService.submit(putFileTask), context).result as N
        } catch (throwable: Throwable) {
            callback?.onFailure("uploadPut发生异常:$throwable")
        }
        return null
    }

    /**
     * convert exception of uploading to string
     */
    private fun convertExceptionToString(clientException: ClientException?, serviceException: ServiceException?): String {
        // Returns "" when both exceptions are null. When both are present, the service exception's
        // text replaces the client one, since it is assigned last.
        var errorDesc = ""
        try {
            if (clientException != null) {
                clientException.printStackTrace()
                errorDesc = clientException.toString()
            }
            if (serviceException != null) {
                // Logs the service error fields under separate tags before building the
                // description.
                Log.e("ErrorCode", serviceException.errorCode)
                Log.e("RequestId", serviceException.requestId)
                Log.e("HostId", serviceException.hostId)
                Log.e("RawMessage", serviceException.rawMessage)
                errorDesc = serviceException.toString()
            }
        } catch (throwable: Throwable) {
            // A Throwable during logging is itself logged, and errorDesc keeps whatever was
            // assigned before it, so the caller may get "" or the client exception's text.
            Log.e("BaseUtils", "Throwable:$throwable")
        }
        return errorDesc
    }


}
