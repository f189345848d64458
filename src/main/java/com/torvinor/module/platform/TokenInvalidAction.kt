/*
 * Shows one non-cancelable dialog reporting an invalid login state, with a button that clears that
 * state and traces the click. The shared isShowing flag stops repeated calls from stacking dialogs
 * until the button is pressed.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.app.Dialog
import com.landaren.combo.MHYCombo
import com.landaren.combo.dialog.OneButtonDialog
import com.landaren.combo.interf.IAccountModuleInternal
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.views.OneButtonDialogView
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object TokenInvalidAction {

    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Only the button click clears this flag, because the dialog cannot be cancelled any other
     * way.
     */
    private
var isShowing = false



    fun invoke(
        activity: Activity,
        errorMessage: String?,
        mismatchCallback: (() -> Unit)? = null
    ) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, activity, errorMessage, mismatchCallback)
            return
        }
        // The reveal event is traced on every call, even when a dialog is already up and nothing
        // new is shown.
        CommonTracker.tracePayment(CommonTracker.PaymentEvent(CommonTracker.PaymentEvent.TYPE_LOGIN_STATE_INVALID, CommonTracker.PaymentEvent.STAGE_DIALOG_REVEAL))

        if (!isShowing) {
            // This is declared before construction so the click listener can capture it and
            // dismiss its own dialog.
            var dialog: Dialog? = null
            dialog = OneButtonDialog(activity, object :
                OneButtonDialogView.OnClickListener {
                // The account module must implement IAccountModuleInternal, or the cast throws.
                // The flag is cleared before mismatchCallback runs, so the callback may show a new
                // dialog.
                override fun onClick() {
                    (MHYCombo.accountModule() as IAccountModuleInternal).invalidLoginState()
                    dialog?.dismiss()
                    isShowing = false
                    CommonTracker.tracePayment(CommonTracker.PaymentEvent(CommonTracker.PaymentEvent.TYPE_LOGIN_STATE_INVALID, CommonTracker.PaymentEvent.STAGE_CLICK_RELOGIN))
                    mismatchCallback?.invoke()
                }
            }, errorMessage, MultiLangManager.getString("login_again"))
            dialog?.show()
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setCancelable(false)
            isShowing = true
        }
    }
}
