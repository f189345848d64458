/*
 * Reports each request's outcome to the h5log as an OkHttp interceptor. It proceeds the chain,
 * maps the HTTP status to an alarm code, and reads the trace id. It then peeks at the body as JSON
 * and lets a non-zero "retcode" override the code. reportNetworkAlarm first hands the map to
 * callbackReport, so subclasses can receive it. If proceeding or processing throws, the body is
 * closed, the exception type is reported and the exception is rethrown. needReport gates both
 * paths with the skip_report header, "dataUpload" URLs and the box config.
 */
package com.landaren.platform.account.sdk.network

import com.landaren.platform.account.sdk.config.PorteBoxConfigManager
import com.torvinor.support.constants.KibanaAlarmCode
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.Charset
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.connection.RouteException
import okio.Buffer
import okio.BufferedSource
import org.json.JSONException
import org.json.JSONObject

open class ReportInterceptor : Interceptor {

    /**
     * Charset used when the response content type names none.
     */
    private val utf8: Charset = Charset.forName("UTF-8")
    /**
     * Stored as the reported data in place of a body whose first bytes contain control characters.
     */
    private val binaryTips: String = "binary content"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest: Request = chain.request()

        // State shared by the success and failure paths; if proceed throws, the trace id stays
        // empty and data stays null in the failure report.
        var netType: NetworkErrCode = NetworkErrCode.NO_ERROR
        var code: KibanaAlarmCode = KibanaAlarmCode.CODE_SUCCESS
        var msg: String = ""
        var tkRequestId: String = ""
        var data: Any? = null
        var response: Response? = null
        var err: Exception? = null

        // 如果在 response 阶段发生错误，从这里拿到 httpCode 等信息
        var url: String? = ""
        // Stays "0" when proceed throws; if the failure happens after the status was read, the
        // failure report carries the real status instead.
        var httpCode: String? = "0"

        try {
            response = chain.proceed(originRequest)

            // Called with the response here, so a status code listed in disableStatusCode can
            // suppress the report.
            if (!needReport(originRequest, response, null)) {
                return response
            }

            url = originRequest.url.toUrl().toString()
            httpCode = response.code.toString()
            // Only 200 counts as success; for example, 204 or 302 falls to CODE_NET_OTHER, and 404
            // gives CODE_NET_4XX with msg "status_code:404,url:<url>".
            when (response.code) {
                200 -> {
                    code = KibanaAlarmCode.CODE_SUCCESS
                    msg = ""
                }

                in 400..499 -> {
                    code = KibanaAlarmCode.CODE_NET_4XX
                    msg = "status_code:$httpCode,url:$url"
                }

                in 500..599 -> {
                    code = KibanaAlarmCode.CODE_NET_5XX
                    msg = "status_code:$httpCode,url:$url"
                }

                else -> {
                    code = KibanaAlarmCode.CODE_NET_OTHER
                    msg = "status_code:$httpCode,url:$url"
                }
            }
            val headerMap = response.headers.toMultimap()
            // toMultimap lowercases header names, so the key is checked in lowercase, while
            // header() itself matches any case.
            tkRequestId = if (headerMap.containsKey("x-trace-id")) {
                response.header("x-trace-id") ?: ""
            } else {
                ""
            }
            val responseBody: ResponseBody? = response.body
            // Content-Encoding 存在且不为 Identity，无法获取 Http 返回 Json 数据 body
            if (bodyEncoded(response.headers).not() && responseBody != null) {
                val source: BufferedSource = responseBody.source()
                // Buffers the whole body into the source's buffer without consuming it, so the
                // caller can still read the body after this interceptor returns.
                source.request(Long.MAX_VALUE)
                val buffer: Buffer = source.buffer
                var charset: Charset = utf8
                val contentType: MediaType? = responseBody.contentType()
                if (contentType != null) {
                    charset = contentType.charset(utf8) ?: utf8
                }
                // 不为 null 或者空内容， 才输出 body
                if (responseBody.contentLength() != 0L) {
                    if (isPlaintext(buffer)) {
                        try {
                            // Reads a clone, leaving the shared buffer intact for the caller. A
                            // JSON array or other non-object text fails here and is replaced by an
                            // object holding "json_error".
                            data = JSONObject(buffer.clone().readString(charset))
                        } catch (e: JSONException) {
                            data = JSONObject().also {
                                it.put("json_error", e.message)
                            }
                        }
                    } else {
                        data = binaryTips
                    }
                }
            }
            /**
             * 如果 http 状态码为 200 且是 json 数据返回，但是数据异常
             * 从 data 中获取数据，再判断
             */
            runCatching {
                // optString yields "" for a missing key, which leaves the code unchanged; retcode
                // "-100", for example, sets msg to "-100" and CODE_RESPONSE_ERROR, even on status
                // 200.
                if (data is JSONObject) {
                    val retCode: String? = (data as JSONObject?)?.optString("retcode")
                    if (retCode.isNullOrEmpty().not() && retCode != "0") {
                        msg = retCode.toString()
                        code = KibanaAlarmCode.CODE_RESPONSE_ERROR
                    }
                }
            }
            // Only this path passes the send and receive timestamps; the failure report leaves
            // both at -1.
            reportNetworkAlarm(
                code.code,
                msg,
                tkRequestId,
                url,
                httpCode,
                netType.code,
                requestBodyToString(originRequest),
                data.toString(),
                response.sentRequestAtMillis,
                response.receivedResponseAtMillis
            )
            return response
        } catch (e: Exception) {
            err = e
            // Closes the body, if any, before the exception is rethrown below.
            response?.body?.close()
        }
        // The status-code filter in needReport sees no response on this path.
        if (needReport(originRequest, null, err)) {
            // 网络请求异常
            val networkException = when (err) {
                is RouteException -> NetworkErrCode.ROUTE_EXCEPTION
                is UnknownHostException -> NetworkErrCode.HOST_EXCEPTION
                is SocketTimeoutException -> NetworkErrCode.TIMEOUT_EXCEPTION
                is IOException -> NetworkErrCode.IO_EXCEPTION
                else -> {
                    NetworkErrCode.UNKONOWN_EXCEPTION
                }
            }
            code = KibanaAlarmCode.CODE_NET_EXCEPTION
            url = originRequest.url.toUrl().toString()
            msg = err?.message.toString()

            reportNetworkAlarm(
                code.code,
                msg,
                tkRequestId,
                url,
                httpCode,
                networkException.code,
                requestBodyToString(originRequest),
                data
            )
        }
        // This line is reached only through the catch block, so err is set, and the exception is
        // rethrown whether or not it was reported.
        throw err!!
    }

    /**
     * Returns true when no config is available, and also when reading the config throws after the
     * header and URL checks have passed.
     */
    private fun needReport(request: Request, response: Response?, e: Exception?): Boolean {
        if ("true" == request.header("skip_report")) {
            return false
        }
        val url: String? = request.url.toUrl().toString()
        val httpCode = response?.code
        // Any URL containing "dataUpload" is never reported.
        if (url?.contains("dataUpload") == true) {
            return false
        }
        val config = PorteBoxConfigManager.obtain() ?: return true
        try {
            config.h5logConfig?.let {
                if (it.disabled == true) {
                    return false
                }
            }
            if (config.h5logConfig?.disabledModules?.contains("network") == true) {
                return false
            }
            // Matching is by substring, so a path such as "login" suppresses every URL that
            // contains it.
            config.h5logConfig?.disabledUrlPaths?.let { urlPaths ->
                if (urlPaths.isNotEmpty()) {
                    urlPaths.forEach {
                        if (url?.contains(it) == true) {
                            return false
                        }
                    }
                }
            }

            config.h5logConfig?.disableStatusCode?.let {
                if (it.contains(httpCode)) {
                    return false
                }
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        return true
    }

    // 子类可重写以接收上报数据
    open fun callbackReport(reportDataMap: Map<String, Any?>) {
    }

    /**
     * Subclasses and the h5log report both receive the same mutable map, with callbackReport
     * called first.
     */
    private fun reportNetworkAlarm(
        tkCode: Int,
        tkMessage: String,
        tkReqId: String?,
        url: String?,
        httpCode: String?,
        errCode: String,
        requestParams: String,
        responseData: Any?,
        sendRequestMillis: Long = -1,
        receiveResponseMillis: Long = -1
    ) {
        val reportDataMap = mutableMapOf<String, Any?>(
            "tk_code" to tkCode,
            "tk_message" to tkMessage,
            "tk_request_id" to tkReqId,
            "network_url" to url,
            "network_status_code" to httpCode,
            "network_error_code" to errCode,
            "network_params" to requestParams,
            "network_data" to responseData,
            "sent_request_millis" to sendRequestMillis.toString(),
            "receive_response_millis" to receiveResponseMillis.toString()
        )
        callbackReport(reportDataMap)
        PorteH5logUtils.report("network", "ReportInterceptor", reportDataMap)
    }

    /**
     * Checks at most 16 code points within the first 64 bytes. A control character that is not
     * whitespace, such as a leading zero byte, marks the body as binary.
     */
    private fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            val byteCount = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0 until 16) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            // Raised when a multi-byte UTF-8 sequence is cut off at the 64-byte boundary, and
            // treated as binary.
            return false // 缺少空间足够的 UTF-8 字节序列
        }
    }

    private fun bodyEncoded(headers: Headers): Boolean {
        // A missing header or "identity" means the body is readable; "gzip", for example, makes
        // the body skipped.
        val contentEncoding = headers["Content-Encoding"]
        return contentEncoding != null && !contentEncoding.equals(other = "identity", ignoreCase = true)
    }

    private fun requestBodyToString(request: Request): String {
        return try {
            // 请求方式为get时直接返回
            if (request.method == "GET") return ""
            // The rebuilt request has the same body, which is written into a fresh buffer. Any
            // failure while writing it yields "".
            val copy: Request = request.newBuilder().build()
            val buffer = Buffer()
            copy.body?.writeTo(buffer)
            buffer.readUtf8()
        } catch (e: Exception) {
            ""
        }
    }
}
