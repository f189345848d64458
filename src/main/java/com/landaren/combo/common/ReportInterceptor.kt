/*
 * Intercepts each OkHttp call, lets it proceed, and reports the outcome as an alarm through
 * KibanaDataReport when needReport allows. A completed response is classed by HTTP status into a
 * KibanaAlarmCode, and its trace id, text body and send and receive times are gathered. An
 * exception thrown by the chain is instead classed by type into a NetworkErrCode. Both paths meet
 * in reportNetworkAlarm, which builds the report map, lets subclasses add to it through
 * callbackReport and then sets the module field.
 */
package com.landaren.combo.common

import com.torvinor.support.constants.KibanaAlarmCode
import com.torvinor.support.constants.NetworkErrCode
import com.landaren.combo.trace.KibanaAlarmConfig
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RouteException
import okio.Buffer
import okio.BufferedSource
import org.json.JSONException
import org.json.JSONObject

/**
 * 错误拦截器
 */
open class ReportInterceptor : Interceptor {

    companion object {
        /**
         * When set and isRedirect returns true for a method's index (0 to 7 in this class), that
         * method hands its arguments to invocationDispatch and uses its result in place of its own
         * body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Fallback charset when the response has no Content-Type, or one without a charset parameter.
     */
    private val utf8: Charset = Charset.forName("UTF-8")
    /**
     * Reported as network_data in place of the body when the first bytes look binary.
     */
    private val binaryTips = "binary content"

    override fun intercept(chain: Interceptor.Chain): Response {
        return if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this, chain) as Response
        } else {
            val request = chain.request()

            // Defaults describe a request that got no response: the exception path keeps httpCode
            // "0", an empty requestId and a null responseStr, which reaches the report as the text
            // "null".
            var reportCode = KibanaAlarmCode.CODE_SUCCESS
            var reportNetCode = NetworkErrCode.NO_ERROR
            var requestId = ""
            var url: String
            var httpCode = "0"
            var tkMessage = ""
            var requestBody = ""
            var responseStr: Any? = null

            var response: Response? = null
            try {
                // The request body is captured before proceed, because proceed sends it.
                requestBody = assembleRequestBody(request)
                response = chain.proceed(request)
                // needReport gets the response and no exception here, so its config check can use
                // the status code.
                if (needReport(request, response, null)) {
                    // 根据 HTTP 状态码分类
                    url = request.url.toUrl().toString()
                    httpCode = response.code.toString()
                    val httpCodeInt: Int = response.code
                    // Only exactly 200 counts as success; for example, 204 or 302 fall through to
                    // CODE_NET_OTHER, 404 maps to CODE_NET_4XX and 503 maps to CODE_NET_5XX.
                    if (httpCodeInt == 200) {
                        reportCode = KibanaAlarmCode.CODE_SUCCESS
                    } else if (400 <= httpCodeInt && 499 >= httpCodeInt) {
                        reportCode = KibanaAlarmCode.CODE_NET_4XX
                    } else if (500 <= httpCodeInt && 599 >= httpCodeInt) {
                        reportCode = KibanaAlarmCode.CODE_NET_5XX
                    } else {
                        reportCode = KibanaAlarmCode.CODE_NET_OTHER
                    }
                    // A successful call is still passed to reportNetworkAlarm, but with an empty
                    // message.
                    if (reportCode != KibanaAlarmCode.CODE_SUCCESS) {
                        tkMessage = "status_code:$httpCode,url:$url"
                    }
                    val headers = response.headers
                    val multimap: Map<String, List<String>> = headers.toMultimap()
                    if (multimap.containsKey("x-trace-id")) {
                        // The first header value is taken, so the bare id is reported.
                        requestId = multimap["x-trace-id"]?.firstOrNull() ?: ""
                    }
                    val body = response.body
                    // Responses with any Content-Encoding other than identity are not read, so
                    // network_data stays null for them.
                    if (!bodyEncoded(response.headers) && body != null) {
                        val source: BufferedSource = body.source()
                        source.request(Long.MAX_VALUE) // Buffer the entire body.
                        val buffer: Buffer = source.buffer
                        var charset: Charset = utf8
                        val contentType: MediaType? = body.contentType()
                        if (contentType != null) {
                            charset = contentType.charset(utf8) ?: utf8
                        }
                        // A length of -1, meaning unknown, still goes on to be read; only a
                        // declared empty body is skipped.
                        if (body.contentLength() != 0L) {
                            if (isPlaintext(buffer)) {
                                // Reading a clone leaves the buffered bytes in place, so the
                                // caller still gets the full body from the returned response. A
                                // body that is text but not JSON is reported as an object holding
                                // only the parser's message under json_error.
                                responseStr = try {
                                    val readString = buffer.clone().readString(charset)
                                    JSONObject(readString)
                                } catch (e: JSONException) {
                                    JSONObject().apply {
                                        put("json_error", e.message)
                                    }
                                }
                            } else {
                                responseStr = binaryTips
                            }
                        }
                    }
                    // Passes the response's send and receive timestamps; the exception path omits
                    // them, so they default to 0 and are left out of the report.
                    reportNetworkAlarm(
                        reportCode.code,
                        tkMessage,
                        requestId,
                        url,
                        httpCode,
                        reportNetCode.code,
                        responseStr,
                        response.sentRequestAtMillis,
                        response.receivedResponseAtMillis,
                        requestBody
                    )
                }
                return response
            } catch (e: Exception) {

                // 按异常类型分类上报
                if (needReport(request, null, e)) {
                    // Checked from most to least specific: UnknownHostException and
                    // SocketTimeoutException are IOExceptions, so the IOException test must come
                    // after them or they would be reported as IO_EXCEPTION.
                    reportNetCode = if (e is RouteException) {
                        NetworkErrCode.ROUTE_EXCEPTION
                    } else if (e is UnknownHostException) {
                        NetworkErrCode.HOST_EXCEPTION
                    } else if (e is SocketTimeoutException) {
                        NetworkErrCode.TIMEOUT_EXCEPTION
                    } else if (e is IOException) {
                        NetworkErrCode.IO_EXCEPTION
                    } else {
                        NetworkErrCode.UNKONOWN_EXCEPTION
                    }
                    if (reportNetCode != NetworkErrCode.NO_ERROR) {
                        reportCode = KibanaAlarmCode.CODE_NET_EXCEPTION
                    }
                    url = request.url.toUrl().toString()
                    // e.message may be null, in which case toString yields the text "null".
                    tkMessage = e.message.toString()
                    reportNetworkAlarm(
                        reportCode.code,
                        tkMessage,
                        requestId,
                        url,
                        httpCode,
                        reportNetCode.code,
                        responseStr
                    )
                }
                // Also reached when reporting throws after a successful proceed; the response is
                // then closed before the exception is rethrown. On a chain failure, response is
                // still null and nothing is closed.
                response?.close()
                throw e
            }
        }
    }

    private fun assembleRequestBody(request: Request): String {
        if (m__m != null && m__m!!.isRedirect(1)) {
            return m__m!!.invocationDispatch(1, this, request) as String
        } else {
            // Returns an empty string for no body, a Content-Encoding other than identity or gzip,
            // a duplex or one-shot body, or a body whose first bytes look binary. Otherwise it
            // returns the full text in the Content-Type charset, defaulting to UTF-8.
            val requestBody = request.body ?: return ""
            if (bodyHasUnknownEncoding(request.headers)) {
                return ""
            }
            // Duplex and one-shot bodies are skipped, because writing them into a buffer here
            // could consume what OkHttp must still send.
            if (requestBody.isDuplex()) {
                return ""
            }
            if (requestBody.isOneShot()) {
                return ""
            }
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            val contentType: MediaType? = requestBody.contentType()
            val charset: Charset = contentType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
            return if (isPlaintext(buffer)) {
                buffer.readString(charset)
            } else {
                ""
            }
        }

    }

    /**
     * A request carrying the header skip_report with the value exactly "true" is never reported.
     * Otherwise KibanaAlarmConfig decides from the status code (null on the exception path) and
     * the URL. The method is open, so subclasses can change the rule.
     */
    open fun needReport(request: Request, response: Response?, e: Exception?): Boolean {
        return if (m__m != null && m__m!!.isRedirect(2)) {
            m__m!!.invocationDispatch(2, this, request, response, e) as Boolean
        } else {
            "true" != request.header("skip_report")
                    && KibanaAlarmConfig.needReport(response?.code, request.url.toUrl().toString())
        }
    }

    // 子类可在此补充上报数据
    open fun callbackReport(reportDataMap: MutableMap<String, Any>) {
        // Without a redirect, the base implementation adds nothing to the map.
        if (m__m != null && m__m!!.isRedirect(3)) {
            m__m!!.invocationDispatch(3, this, reportDataMap)
        }
    }

    /**
     * Defaults of 0 and "" let the exception path leave the timing and request body fields out of
     * the report.
     */
    private fun reportNetworkAlarm(
        tkCode: Int,
        tkMessage: String,
        tkReqId: String,
        url: String,
        httpCode: String,
        errCode: String,
        responseData: Any?,
        sendRequestMillis: Long = 0L,
        receiveResponseMillis: Long = 0L,
        requestBody: String = ""
    ) {
        if (m__m != null && m__m!!.isRedirect(4)) {
            m__m!!.invocationDispatch(
                4,
                this,
                tkCode,
                tkMessage,
                tkReqId,
                url,
                httpCode,
                errCode,
                responseData,
                sendRequestMillis,
                receiveResponseMillis,
                requestBody
            )
        } else {
            var reportCode = tkCode
            // URL 不属于 mihoyo / hoyoverse 域名时，按域名问题上报
            var errCode = errCode
            // This replaces both codes passed in, so a 200 response from any other host is still
            // reported as CODE_NET_EXCEPTION with DOMAIN_EXCEPTION.
            if (!url.contains("mihoyo") && !url.contains("hoyoverse")) {
                reportCode = KibanaAlarmCode.CODE_NET_EXCEPTION.code
                errCode = NetworkErrCode.DOMAIN_EXCEPTION.code
            }
            // Every value here is a String: responseData.toString() turns a JSONObject into its
            // JSON text, binaryTips into itself and null into "null".
            var reportDataMap = mutableMapOf<String, Any>(
                "tk_request_id" to tkReqId,
                "network_url" to url,
                "network_status_code" to httpCode,
                "network_error_code" to errCode,
                "network_data" to responseData.toString()
            )

            // The pattern uses HH, a 24-hour field, so 13:05 UTC prints as 13:05.
            var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            // Formatting in GMT makes the literal 'Z' suffix match the instant printed.
            simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
            var sentReqStmp = sendRequestMillis
            // Zero or negative millis mean no timestamp, so both the raw and the formatted fields
            // are left out.
            if (sendRequestMillis > 0) {
                val sentReqPrint = simpleDateFormat.format(Date(sendRequestMillis))
                reportDataMap["sent_request_millis"] = sentReqStmp.toString()
                reportDataMap["sent_request_time"] = sentReqPrint
            }

            var recvRespStmp = receiveResponseMillis
            if (receiveResponseMillis > 0) {
                val recvRespPrint = simpleDateFormat.format(Date(receiveResponseMillis))
                reportDataMap["receive_response_millis"] = recvRespStmp.toString()
                reportDataMap["receive_response_time"] = recvRespPrint
            }

            // An empty string covers both an absent body and one that assembleRequestBody declined
            // to read.
            if (requestBody.isNotEmpty()) {
                reportDataMap["net_request_body"] = requestBody
            }
            // Called before "module" is set, so if a subclass writes its own module entry, that
            // entry is overwritten.
            callbackReport(reportDataMap)
            reportDataMap["module"] = "network"
            KibanaDataReport.getInstance().alarm(reportCode, tkMessage, reportDataMap)
        }
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    private fun isPlaintext(buffer: Buffer): Boolean {
        return if (m__m != null && m__m!!.isRedirect(5)) {
            m__m!!.invocationDispatch(5, this, buffer) as Boolean
        } else {
            try {
                val prefix = Buffer()
                // Samples at most the first 64 bytes (for example, all 10 bytes of a 10-byte body)
                // and copies them, so the caller's buffer is not consumed.
                val byteCount = if (buffer.size < 64L) buffer.size else 64L
                buffer.copyTo(prefix, 0L, byteCount)
                // Checks up to 16 code points. A newline or tab is an ISO control character but
                // also whitespace, so it passes, while a NUL byte fails at once. An empty buffer
                // passes as plaintext.
                for (i in 0..15) {
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint: Int = prefix.readUtf8CodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                true
            } catch (e: EOFException) {
                false // Truncated UTF-8 sequence.
            }
        }

    }

    private fun bodyEncoded(headers: Headers): Boolean {
        return if (m__m != null && m__m!!.isRedirect(6)) {
            m__m!!.invocationDispatch(6, this, headers) as Boolean
        } else {
            // Any Content-Encoding except identity, compared without regard to case, counts as
            // encoded; a missing header does not.
            val contentEncoding = headers["Content-Encoding"]
            contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true)
        }

    }

    private fun bodyHasUnknownEncoding(headers: Headers): Boolean {
        return if (m__m != null && m__m!!.isRedirect(7)) {
            m__m!!.invocationDispatch(7, this, headers) as Boolean
        } else {
            // Unlike bodyEncoded, this accepts gzip, so a gzip request body is still buffered and
            // then passes or fails isPlaintext on its compressed bytes.
            val contentEncoding = headers["Content-Encoding"]
            (contentEncoding != null
                    && !contentEncoding.equals("identity", ignoreCase = true)
                    && !contentEncoding.equals("gzip", ignoreCase = true))
        }

    }

}
