/*
 * Routes the TapTap SDK login result. On success it packs the token's mac_key and kid with the
 * configured taptap client id into a map and hands the encoded result to tapVerify for server
 * verification. Cancel and error report a TapTap failure and end the callback with the matching
 * code. Any other result code is ignored, so the callback is never called for it.
 */
package com.landaren.platform.account.sdk.login.tap

import android.app.Activity

import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.login.tap.web.TapLoginReport
import com.landaRen.support.utils.GsonUtils
import com.landaren.platform.thirdparty.tap.TapTapResultCode
import com.landaren.platform.utilities.toBase64String
import com.taptap.sdk.LoginResponse

internal class PorteTapLoginManagerVerifyClosure(
    private val activity: Activity,
    private val callback: ILoginCallback
) : (TapTapResultCode, LoginResponse?) -> Unit {
    override fun invoke(resultCode: TapTapResultCode, response: LoginResponse?) {
        when (resultCode) {
            TapTapResultCode.SUCCESS -> {
                val info = HashMap<String, String?>()
                // A null response or token does not abort here; the value is simply stored as null
                // in the map.
                info["mac_key"] = response?.token?.mac_key
                info["kid"] = response?.token?.kid
                info["client_id"] = PorteInfo.taptapId
                // The TapTap token info is sent to the server as Base64-encoded JSON
                val tapUserInfo = GsonUtils.toString(info).toByteArray().toBase64String()
                PorteTapLoginManager.tapVerify(activity, tapUserInfo, callback)
            }

            TapTapResultCode.CANCEL -> {
                TapLoginReport.reportTapTapFailed()
                callback.onCancel(PorteTapLoginErrorCode.TAP_SDK_LOGIN_CANCEL)
            }

            TapTapResultCode.ERROR -> {
                TapLoginReport.reportTapTapFailed()
                // SDK errors carry only the error code, with an empty message.
                callback.onFailed(PorteTapLoginErrorCode.TAP_SDK_LOGIN_ERROR, "")
            }

            else -> Unit
        }
    }
}
