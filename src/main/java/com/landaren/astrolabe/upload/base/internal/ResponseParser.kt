package com.landaren.astrolabe.upload.base.internal

import java.io.IOException

/**
 * Turns a successful answer into the result type T.
 */
interface ResponseParser<T> {
    @Throws(IOException::class)
    fun parse(responseMessage: ResponseMessage?): T
}
