package com.landaren.astrolabe.core.startup

import com.landaren.astrolabe.upload.base.network.BaseResult

/**
 * The server time answer; milliTs is the server's time in milliseconds when code is 0.
 */
class CorrectTimeResult : BaseResult() {
    var code: Int = -1
    var message: String = ""
    var milliTs: String = ""
}
