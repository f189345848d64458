package com.landaren.astrolabe.upload.base.network

/**
 * The name is the HTTP method sent.
 */
enum class HttpMethod {
    GET,
    POST,
    PUT
}
