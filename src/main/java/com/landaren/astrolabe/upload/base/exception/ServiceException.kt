/*
 * Carries what is known of a server error answer; toString prints every field, including the raw
 * body, so one log line shows it all.
 */
package com.landaren.astrolabe.upload.base.exception

/**
 * The server answered with an error status.
 */
class ServiceException(
    val statusCode: Int,
    message: String,
    val errorCode: String,
    val requestId: String,
    val hostId: String,
    val rawMessage: String
) : Exception(message) {

    override fun toString(): String {
        return "ServiceException(statusCode=$statusCode, errorCode=$errorCode, requestId=$requestId, " +
                "hostId=$hostId, message=$message, rawMessage=$rawMessage)"
    }
}
