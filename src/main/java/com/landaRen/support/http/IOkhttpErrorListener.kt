/*
 * Callback that receives a failed request's code, URL and message.
 */
package com.landaRen.support.http

interface IOkhttpErrorListener {
    fun onRequestError(code: Int, url: String, msg: String)
}
