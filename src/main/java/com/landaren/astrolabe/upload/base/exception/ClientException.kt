package com.landaren.astrolabe.upload.base.exception

/**
 * A request failed on this side: no connection, a bad file, an unreadable answer.
 */
class ClientException(message: String, cause: Throwable? = null) : Exception(message, cause)
