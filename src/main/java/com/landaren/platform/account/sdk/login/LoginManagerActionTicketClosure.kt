/*
 * Turns the actionTicket response into one of two outcomes. On success, the response data is
 * re-serialized with JsonHelper and parsed back into a JSONObject, which is passed to
 * successAction. On any other response, failedAction gets a code and a message. A token-invalid
 * response also clears the logged-in account before failing.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.utilities.JsonHelper
import org.json.JSONObject

/**
 * actionTicket响应处理
 */
internal class LoginManagerActionTicketClosure(
    private val successAction: (JSONObject) -> Unit,
    private val failedAction: (errorCode: Int, errorMsg: String) -> Unit
) : (CommonResponse<Any>) -> Unit {
    override fun invoke(response: CommonResponse<Any>) {
        when {
            response.isSuccess -> {
                // Starts as an empty object but is passed on only after the parse below succeeds.
                var queryJsonObject = JSONObject()
                try {
                    // If the data cannot be serialized or parsed, the exception is printed
                    // and failedAction runs instead of successAction.
                    queryJsonObject = JSONObject(JsonHelper.toJSONString(response.data))
                } catch (e: Exception) {
                    e.printStackTrace()
                    failedAction(-20010, "网络异常，请检查网络环境后再试")
                    return
                }
                successAction(queryJsonObject)
            }

            // Checked only after isSuccess. The account is cleared before failedAction runs, and a
            // null code or message falls back to -100 and a re-login prompt.
            response.isTokenInvalid -> {
                PorteAccountManager.clearLoggedAccount()
                failedAction(
                    response.retCode ?: -100,
                    response.message ?: "登录态失效，请重新登录"
                )
            }

            else -> {
                failedAction(
                    response.retCode ?: -20010,
                    response.message ?: "网络异常，请检查网络环境后再试"
                )
            }
        }
    }
}
