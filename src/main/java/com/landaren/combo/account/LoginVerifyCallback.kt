/*
 * Completes a login verification. A successful response is converted to user data, filled with
 * guest, token and new-account flags from the extension parameters, and saved in SDKData. Only
 * after that is the caller's callback told of success.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.common.ComboResponseCallback
import org.json.JSONObject

class LoginVerifyCallback(
    private val callback: ComboLoginManager.IComboLoginVerifyCallback,
    private val extensionParams: JSONObject
) : ComboResponseCallback<PlatformApiServer.LoginVerifyEntity>() {

    override fun onSuccess(response: PlatformApiServer.LoginVerifyEntity?) {
        if (response == null) {
            callback.onFailed(-999, "verify error, callback entity is null!")
            return
        }

        val data = response.toUserData()
        // Absent keys are skipped; present values are cast, so guest and is_new_register must hold
        // Booleans and token must hold a String.
        extensionParams.opt("guest")?.let { data.guest = it as Boolean }
        extensionParams.opt("token")?.let { data.channelToken = it as String }
        extensionParams.opt("is_new_register")?.let { data.isNewAccount = it as Boolean }
        SDKData.getInstance().userData = data

        callback.onSuccess(response)
    }

    override fun onFailure(errCode: Int, t: Throwable) {
        callback.onFailed(errCode, t.message ?: "")
    }
}
