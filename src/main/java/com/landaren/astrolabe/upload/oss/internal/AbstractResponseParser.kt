package com.landaren.astrolabe.upload.oss.internal

import com.landaren.astrolabe.upload.base.internal.ResponseMessage
import com.landaren.astrolabe.upload.base.internal.ResponseParser
import com.landaren.astrolabe.upload.base.network.BaseResult

/**
 * A parser that may also fill a result made elsewhere from the answer (parseData).
 */
abstract class AbstractResponseParser<T> : ResponseParser<T> {
    abstract fun parseData(responseMessage: ResponseMessage?, result: BaseResult?): BaseResult?
}
