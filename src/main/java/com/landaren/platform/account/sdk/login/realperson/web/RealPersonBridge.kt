/*
 * Serves a web page's face-verification request: it reads a token from the JSON payload, runs
 * ZIMFacadeBuilder verification with it, and answers the page through the inherited callback, with
 * tracking and H5 log events at the call and at each outcome. Both outcomes reply with code 0, so
 * pass or fail is carried by isRealPerson, and a failure adds failReason and message from the
 * response. A null response sends nothing back to the page.
 */
package com.landaren.platform.account.sdk.login.realperson.web

import android.content.Context
import android.webkit.WebView
import com.alipay.face.api.ZIMFacadeBuilder
import com.landaren.platform.account.sdk.login.realperson.RealPersonTracking
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.webview.js.BaseCallbackBridge
import org.json.JSONObject

class RealPersonBridge(private val context: Context) : BaseCallbackBridge() {
    override fun invoke(
        webView: WebView?,
        data: JSONObject?,
        callbackName: String?
    ) {
        // A null data or a missing token key gives an empty token, which is still passed to
        // verify.
        val token = data?.optString("token") ?: ""

        RealPersonTracking.realPersonCallRPSDK()
        PorteH5logUtils.report(
            "real_person",
            "rp_verify",
            hashMapOf("stage" to "call", "msg" to token)
        )
        ZIMFacadeBuilder.create(context).verify(token, false, null as String?
        ) { response ->
            if (response != null) {
                var success: Boolean
                // 1000 is the face SDK's verification-passed code
                if (response.code == 1000) {
                    success = true
                    RealPersonTracking.realPersonRPVerifySucceed()
                    callback(
                        webView, callbackName, 0,
                        "", hashMapOf("isRealPerson" to success)
                    )
                    PorteH5logUtils.report(
                        "real_person",
                        "rp_verify",
                        hashMapOf("stage" to "success")
                    )
                } else {
                    success = false
                    // Tracking receives the failure code as a string, while the page gets it as a
                    // number in failReason.
                    RealPersonTracking.realPersonRPVerifyFailed(response.code.toString())
                    callback(
                        webView, callbackName, 0,
                        "", hashMapOf(
                            "isRealPerson" to success,
                            "failReason" to response.code,
                            "message" to response.reason
                        )
                    )
                    PorteH5logUtils.alarm(
                        "real_person",
                        "rp_verify",
                        -1,
                        response.code.toString(),
                        hashMapOf(
                            "stage" to "failed",
                            "code" to response.code, "msg" to response.reason
                        )
                    )
                }
            }
            // The lambda returns true in every case, including a null response.
            true
        }
    }
}
