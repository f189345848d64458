/*
 * Asks the server for gzip on requests that have a body and no caller-set Accept-Encoding, then
 * inflates 200 responses whose encoding headers mention gzip. Setting the header here means OkHttp
 * leaves the body compressed, so the interceptor reads the whole body, decompresses it and
 * rebuilds the response with the original media type.
 */
package com.landaRen.support.http

import kotlin.text.contains
import kotlin.text.equals
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class GzipRequestInterceptorKt : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest: Request = chain.request()
        return if (originRequest.body == null || originRequest.header("Accept-Encoding") != null) {
            chain.proceed(originRequest)
        } else {
            val compressedRequest: Request = originRequest.newBuilder()
                .header("Accept-Encoding", "gzip")
                .build()
            val originResponse = chain.proceed(compressedRequest)
            // Non-200 responses are returned untouched, so their bodies stay as the server sent
            // them.
            if (originResponse.code != 200) {
                return originResponse
            }

            val originResponseMediaType = originResponse.body?.contentType()
            // bytes() reads and closes the body, which is why the response is rebuilt below.
            var originResponseData = originResponse.body?.bytes()
            // Decompress the body when an encoding header of the response mentions gzip
            for (header in originResponse.headers.names()) {
                if (header.equals("Accept-Encoding", true) || header.equals(
                        "Content-Encoding",
                        true
                    )
                ) {
                    if (originResponse.headers[header]?.contains("gzip", true) == true) {
                        originResponseData = GZIPUtils.uncompress(originResponseData)
                        break
                    }
                }
            }
            originResponse
                .newBuilder()
                .body(originResponseData?.toResponseBody(originResponseMediaType))
                .build()
        }
    }
}
