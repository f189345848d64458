package com.landaren.astrolabe.upload.base.network

/**
 * Fields every parsed response carries; RequestTask fills statusCode, requestId and the headers.
 */
open class BaseResult {
    var statusCode: Int = 0
    var requestId: String? = null
    var responseHeader: Map<String, String>? = null
    var clientCRC: Long? = null
    var serverCRC: Long? = null
}
