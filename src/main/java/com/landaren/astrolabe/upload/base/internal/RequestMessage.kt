package com.landaren.astrolabe.upload.base.internal

import com.landaren.astrolabe.upload.base.network.HttpMethod
import java.net.URI

/**
 * Where and what a request sends; BaseUploader turns it into an OkHttp request.
 */
class RequestMessage {
    lateinit var endpoint: URI
    var method: HttpMethod = HttpMethod.GET
    val headers: MutableMap<String, String> = LinkedHashMap()
    var stringBody: String = ""
    var uploadFilePath: String = ""
    val parameters: MutableMap<String, String> = LinkedHashMap()
}
