package com.landaren.astrolabe.upload.base.callback

import com.landaren.astrolabe.upload.base.exception.ClientException
import com.landaren.astrolabe.upload.base.exception.ServiceException

interface CompletedCallback<T, R> {
    fun onSuccess(request: T, result: R)

    /**
     * clientException for a failure on this side (network, parsing), serviceException for an
     * error answer of the server.
     */
    fun onFailure(request: T, clientException: ClientException?, serviceException: ServiceException?)
}
