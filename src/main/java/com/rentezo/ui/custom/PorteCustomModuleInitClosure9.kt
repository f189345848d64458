/*
 * Shows a loading toast while an account network request runs and closes it when the request
 * stops. The foreground activity is used only as a check before showing.
 */
package com.rentezo.ui.custom

import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.sdk.network.INetworkProgressListener
import com.landaren.platform.account.sdk.network.RequestStage

/**
 * 网络请求的进度显示
 */
class PorteCustomModuleInitClosure9 : INetworkProgressListener {

    override fun onNetworkStart(requestStage: Int) {
        // With no current activity no toast is shown, though onNetworkStop still calls close.
        val activity = ComboApplication.getCurrentActivity() ?: return

        if (!activity.isFinishing) {
            // Login-stage requests get the login text, and every other stage gets the generic
            // request text.
            val loadingText = if (requestStage == RequestStage.LOGIN.value)
                MDKTools.getString("login_request")
            else
                MultiLangManager.getString("phone_message_request")

            ReplaceableUIManager.showToastWithLoading(loadingText)
        }
    }

    override fun onNetworkStop() {
        ReplaceableUIManager.closeToastWithLoading()
    }
}
