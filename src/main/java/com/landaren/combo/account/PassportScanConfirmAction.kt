/*
 * Handles the confirm dialog buttons for the passport QR flow, bound to a single retUrl. The left
 * button cancels the QR login for that retUrl. The right button confirms it with the current
 * activity and the ext from QRManagerPassportScanClosure. Back only closes the dialog. Each
 * handler closes "Login.ScanConfirmLogin" first, after the m__m redirect check at index 0, 1 or 2.
 */
package com.landaren.combo.account

import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.utils.PlatformTools
import com.landaRen.support.utils.ReflectionUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.callback.IQRLoginCallback
import com.landaren.platform.account.sdk.constant.ErrorCode
import org.json.JSONObject

class PassportScanConfirmAction(private val callback: QRManagerPassportScanClosure,
                                private val retUrl: String
) : CommonUIManager.IConfirmAction {

    override fun onLeftButtonClick(jsonObject: JSONObject?, nc: INormalCallback?) {
        m__m?.takeIf { it.isRedirect(0) }?.let { it.invocationDispatch(0, this, jsonObject, nc); return }
        ReplaceableUIManager.closeUserInterface("Login.ScanConfirmLogin")
        // Because of ?., a null passportPlatformInternal() still closes the dialog but sends no
        // cancel request for retUrl.
        ComboInternal.passportPlatformInternal()?.cancelQRLogin(retUrl)
    }

    override fun onRightButtonClick(jsonObject: JSONObject?, nc: INormalCallback?) {
        m__m?.takeIf { it.isRedirect(1) }?.let { it.invocationDispatch(1, this, jsonObject, nc); return }
        ReplaceableUIManager.closeUserInterface("Login.ScanConfirmLogin")
        // Confirmation runs after the dialog is closed, so the result can only show up through the
        // toast or the token-invalid path below.
        ComboInternal.passportPlatformInternal()?.confirmQRLogin(
            SDKConfig.instance.activity,
            retUrl,
            callback.ext,
            object : IQRLoginCallback {
                override fun onSuccess() {
                    // Nothing to do once the login is confirmed
                }

                override fun onFailed(code: Int, message: String?) {
                    // Every failure is reported with module "qr" and function "confirm" before the
                    // code decides what the user sees.
                    KibanaDataReport.getInstance().report(
                        hashMapOf(
                            "module" to "qr",
                            "function" to "confirm",
                            "code" to code,
                            "msg" to message
                        )
                    )
                    // A token-invalid code sends onValid to scanFinish through reflection and
                    // hands off to TokenInvalidAction. It then returns, so the combo_qrcode_failed
                    // toast appears only for other codes.
                    if (ErrorCode.isTokenInvalid(code)) {
                        ReflectionUtils.invokeMethod(
                            callback.scanFinish,
                            "onValid",
                            null,
                            null
                        )
                        TokenInvalidAction.invoke(SDKConfig.instance.activity, message, null)
                        return
                    }
                    ReplaceableUIManager.showToast(PlatformTools.getString("combo_qrcode_failed"))
                }

                override fun onCancel(code: Int) {
                    // Cancelling needs no handling
                }
            }
        )
    }

    override fun onBackPressed() {
        m__m?.takeIf { it.isRedirect(2) }?.let { it.invocationDispatch(2, this, *ArrayHelper.EMPTY); return }
        ReplaceableUIManager.closeUserInterface("Login.ScanConfirmLogin")
    }

    companion object {
        // Hotfix hook, assigned by the patch runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
