/*
 * Reports the combo verify result of a guest phone bind to the bind closure's guest-bind callback.
 * On failure it also shows a re-login alert, and the alert's actions receive this object.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.utils.PlatformTools

internal class MDKCNModuleGuestBindPhoneVerifyCallback(
    val bindCallback: MDKCNModuleGuestBindPhoneClosure
) : ComboLoginManager.IComboLoginVerifyCallback {

    override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
        bindCallback.callback.onSuccess("miHoYo sdk guest bind phone success.")
    }

    override fun onFailed(code: Int, message: String) {
        // The failure is reported before the alert appears, so the caller learns of it even if the
        // alert is dismissed.
        bindCallback.callback.onFailed(code, RuntimeException(message))

        CommonUIManager.showDefaultAlert(
            PlatformTools.getString("combo_re_login"),
            PlatformTools.getString("combo_platform_ensure"),
            true,
            MDKCNModuleGuestBindPhoneAlertAction(
                this
            )
        )
    }
}
