package com.landaren.combo.net.rxadapter

import com.landaren.combo.net.Response

/**
 * A response whose HTTP status is not 2xx, raised so that callers can read the status and its
 * message.
 */
class HttpException(response: Response<*>) : RuntimeException(getMessage(response)) {

    private val code: Int = response.rawResponse?.code ?: -1
    override val message: String = response.rawResponse?.message ?: ""

    fun code(): Int = code

    fun message(): String = message

    private companion object {
        fun getMessage(response: Response<*>): String {
            return "HTTP " + (response.rawResponse?.code ?: -1) + " " + (response.rawResponse?.message ?: "")
        }
    }
}
