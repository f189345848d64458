package com.landaren.astrolabe.upload.base.network

import com.landaren.astrolabe.upload.base.internal.RequestMessage

/**
 * One request to the APM server; T names the result it expects.
 */
open class BaseRequest<T> {
    var requestMessage: RequestMessage = RequestMessage()
}
