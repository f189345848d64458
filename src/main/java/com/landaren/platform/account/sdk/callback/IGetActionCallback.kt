/*
 * Reports an action request: the response as a JSONObject, or a failure code and message.
 */
package com.landaren.platform.account.sdk.callback

import org.json.JSONObject

/**
 * 获取action回调
 */

interface IGetActionCallback {
    fun onSuccess(data: JSONObject?)
    fun onFailed(code: Int, msg: String?)
}
