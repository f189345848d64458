/*
 * Routes a reactivation dialog's buttons to ReactivateManager, reporting each choice under the
 * login type before it cancels the login callback or reactivates the account.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.bean.ReactivateInfo
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.ui.IPorteReactivateEventListener

/**
 * 二次确认弹抽屉事件监听器
 */
class ReactivateManagerShowReactivateDialogClosure1x1(
    private val reactivateInfo: ReactivateInfo,
    private val callback: ILoginCallback?,
    private val activity: Activity,
) : IPorteReactivateEventListener {

    override fun onCancel() {
        ReactivateManager.reportReactivateCancel(reactivateInfo.loginType)
        callback?.onCancel(-20033)
    }

    override fun onConfirm(closeAction: (Boolean) -> Unit) {
        ReactivateManager.reportReactivateConfirm(reactivateInfo.loginType)
        // The close action is not called here; it is handed on to reactivateAccount together with
        // the callback.
        ReactivateManager.reactivateAccount(activity, reactivateInfo, callback, closeAction)
    }

}
