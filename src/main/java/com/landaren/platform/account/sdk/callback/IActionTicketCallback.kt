/*
 * Reports an action ticket request's outcome: the ticket, or a code and message.
 */
package com.landaren.platform.account.sdk.callback

/**
 * 获取action ticket回调
 */

interface IActionTicketCallback {
    fun onSuccess(ticket: String?)
    fun onFailed(code: Int, msg: String?)
}
