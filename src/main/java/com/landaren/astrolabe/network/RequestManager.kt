/*
 * Posts a JSON array asynchronously with signed headers and hands the outcome to an
 * OkHttpCallback. Headers carry the signature method, content type, body MD5 and a seconds
 * timestamp, then an Authorization HMAC-SHA1 over them. One lazy instance shares a single HTTP/1.1
 * client.
 */
package com.landaren.astrolabe.network

import com.landaren.astrolabe.log.getLog
import java.security.MessageDigest
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray

internal class RequestManager {

    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
        .callTimeout(CALL_TIMEOUT, TimeUnit.SECONDS)
        .protocols(Collections.unmodifiableList(listOf(Protocol.HTTP_1_1)))
        .build()

    /**
     * Returns at once; a new OkHttpCallback per request keeps each request's retry count separate,
     * and callbacks run on OkHttp's threads.
     */
    fun buildInternalCall(
        url: String,
        body: JSONArray,
        callback: ICallback?,
    ) {
        getLog()
            .i(
                TAG,
                "buildInternalCallV2: url: $url, body: $body, callback: $callback"
            )

        buildRealCall(url, body.toString())
            .enqueue(
                OkHttpCallback(
                    callback,
                    MAX_FAIL_RETRY_NUMBER,
                    NEED_FAIL_RETRY
                )
            )
    }

    private fun buildRealCall(
        url: String,
        postBody: String,
    ): Call {
        // The body bytes come from the same String.toByteArray() that the MD5 header hashes, so
        // the digest matches what is sent.
        val body = postBody.toByteArray().toRequestBody(JSON)

        val headers = appendSignHeader(postBody)
        val builder = Request.Builder().url(url)
        for (entry in headers) {
            builder.addHeader(entry.key, entry.value)
        }
        return okHttpClient.newCall(
            builder
                .post(body)
                .build()
        )
    }

    fun cancelAll() {
        okHttpClient.dispatcher.cancelAll()
    }

    private fun appendSignHeader(postBody: String): HashMap<String, String> {
        val contentMd5 = buildContentMd5(postBody)
        val signatureMethod = "hmac-sha1"
        val contentType = "application/json"
        // Whole seconds since the epoch: 12345 ms gives "12".
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        // Insertion order fixes the header order, with Authorization added last.
        val headers = linkedMapOf(
            "cms-signature" to signatureMethod,
            "CONTENT-TYPE" to contentType,
            "CONTENT-MD5" to contentMd5,
            "DATE" to timeStamp
        )
        headers["Authorization"] = buildAuthorization(headers)
        return headers
    }

    private fun buildContentMd5(str: String): String {
        val signatureMd5 = MessageDigest.getInstance("MD5")
        signatureMd5.update(str.toByteArray())
        val digest = signatureMd5.digest()
        return Base16.encode(digest).lowercase()
    }

    private fun buildAuthorization(headers: Map<String, String>): String {
        val rule = "cms-signature"
        // 采用POST + headers组合拼接成需要签名的内容
        val toSignContent =
            "POST" +
                    "\n" + headers["CONTENT-MD5"] + "\n" + headers["CONTENT-TYPE"] + "\n" + headers["DATE"] + "\n" + headers[rule]

        return buildTrackSign(toSignContent)
    }

    private fun buildTrackSign(str: String): String {
        val algorithm = "HmacSHA1"
        val signingKey =
            SecretKeySpec("YOUR_SIGN_KEY".toByteArray(), algorithm);

        // A fresh Mac per call, since Mac instances keep state and are not thread-safe.
        val mac = Mac.getInstance(algorithm)
        mac.init(signingKey)
        val bytes = mac.doFinal(str.toByteArray())

        return Base16.encode(bytes).lowercase()
    }

    companion object {
        private const val TAG = "RequestManager"

        private const val CONNECT_TIMEOUT = 60L

        private const val CALL_TIMEOUT = 60L

        /**
         * Two retries mean at most three attempts per request.
         */
        private val MAX_FAIL_RETRY_NUMBER = 2

        private val NEED_FAIL_RETRY = true

        private val JSON = "application/json".toMediaType()

        /**
         * lazy is synchronized by default, so every caller gets the same manager and client.
         */
        val instance by lazy {
            RequestManager()
        }
    }
}
