/*
 * Handles the result of fetching a passport QR login status. On success it sends onValid to
 * scanFinish and opens a confirm dialog whose text depends on the entity's risk note, with
 * PassportScanConfirmAction bound to the returned retUrl. On failure it reports the code and sends
 * token-invalid codes to TokenInvalidAction. For other codes it shows a tips dialog, and onInvalid
 * reaches scanFinish only through that dialog's lambda.
 */
package com.landaren.combo.account

import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.utils.EnsureTipsDialogUtils
import com.torvinor.module.platform.utils.PlatformTools
import com.landaRen.support.utils.ReflectionUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.callback.IFetchQRStatusCallback
import com.landaren.platform.account.sdk.constant.ErrorCode
import com.landaren.platform.account.sdk.login.qr.ScanQRLoginEntity

class QRManagerPassportScanClosure(
        val manager: QRManager,
        val scanFinish: Any?,
        val ext: String
) : IFetchQRStatusCallback {

    override fun onSuccess(retUrl: String?, entity: ScanQRLoginEntity?) {
        m__m?.takeIf { it.isRedirect(0) }?.let { it.invocationDispatch(0, this, retUrl, entity); return }
        ReflectionUtils.invokeMethod(scanFinish, "onValid", null, null)
        // A null entity or an empty riskNote picks combo_ensure_login_tips_new. A non-empty note
        // picks combo_ensure_login_tips_risk, and the note is also passed to showConfirm. A null
        // entity formats with a null app name.
        val message =
            if (entity?.riskNote.isNullOrEmpty()) {
                StringUtils.safeFormat(
                    PlatformTools.getString("combo_ensure_login_tips_new"),
                    entity?.appName
                )
            } else {
                StringUtils.safeFormat(
                    PlatformTools.getString("combo_ensure_login_tips_risk"),
                    entity?.appName
                )
            }
        // A null retUrl becomes an empty string, and PassportScanConfirmAction passes that string
        // on to cancel or confirm.
        manager.showConfirm(message, entity?.riskNote, PassportScanConfirmAction(this, retUrl.orEmpty()))
    }

    override fun onFailed(code: Int, message: String?) {
        m__m?.takeIf { it.isRedirect(1) }?.let { it.invocationDispatch(1, this, code, message); return }
        KibanaDataReport.getInstance().report(
            hashMapOf(
                "module" to "qr",
                "function" to "passport_scan",
                "code" to code,
                "msg" to message
            )
        )
        // Token-invalid codes call onValid rather than onInvalid and return before any tips dialog
        // is shown.
        if (ErrorCode.isTokenInvalid(code)) {
            ReflectionUtils.invokeMethod(scanFinish, "onValid", null, null)
            TokenInvalidAction.invoke(SDKConfig.instance.activity, message, null)
            return
        }
        val tips: String
        // Example: code -106 or -3501 gives combo_expired_qrcode. A code for which isNetWorkError
        // holds gives the MultiLangManager http_unknow_host string. Any other code gives
        // combo_invalid_qrcode.
        tips = when (code) {
            -106, -3501 -> {
                PlatformTools.getString("combo_expired_qrcode")
            }

            else -> {
                if (ErrorCode.isNetWorkError(code)) {
                    MultiLangManager.getString("http_unknow_host")
                } else {
                    PlatformTools.getString("combo_invalid_qrcode")
                }
            }
        }

        // scanFinish hears onInvalid only when EnsureTipsDialogUtils invokes this lambda, not when
        // the dialog is shown.
        EnsureTipsDialogUtils.show(tips, {
            ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
        })
    }

    companion object {
        // Hotfix hook, assigned by the patch runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
