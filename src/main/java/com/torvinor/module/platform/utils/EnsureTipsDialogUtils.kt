/*
 * Shows one confirmation-tips dialog on the current activity and keeps it in the shared `dialog`
 * field, so a later call first dismisses the one still showing. The confirm button always
 * dismisses the dialog and runs closeAction. When hasClose is true, the close control does the
 * same.
 */
package com.torvinor.module.platform.utils

import android.content.Context
import com.torvinor.framework.view.EnsureTipsDialog
import com.torvinor.openapi.ComboApplication
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object EnsureTipsDialogUtils {
    // Hotfix redirect hook, assigned by the patch runtime
    @JvmField
    var m__m: RuntimeDirector? = null
    @JvmField
    var dialog: EnsureTipsDialog? = null
    fun show(
        tips: String,
        closeAction: (() -> Unit)? = null,
        hasClose: Boolean = true
    ) {
        val m__m = m__m
        // On a redirect for index 0, the patch gets all three arguments and none of the local body
        // runs.
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, tips, closeAction, hasClose)
            return
        }
        try {
            // Only a dialog that is still showing is dismissed; a reference to a hidden one is
            // simply replaced below.
            if (dialog != null&&dialog!!.isShowing) {
                dialog!!.dismiss()
                dialog = null
            }
            dialog = EnsureTipsDialog(
                ComboApplication.getCurrentActivity() as Context,
                tips,
                PlatformTools.getString("combo_platform_ensure")
            )
            dialog?.setCancelable(false)
            dialog?.show()
            dialog?.setEnsureListener { 
                dialog?.dismiss()
                closeAction?.invoke()
            }
            if (hasClose) {
                dialog?.setCloseable(true)
                dialog?.setCloseListener {
                    dialog?.dismiss()
                    closeAction?.invoke()
                }
            }
        } catch (e: Exception) {
            // If the current activity is null, the non-null cast throws and ends up here, so no
            // dialog appears and closeAction never runs.
            e.printStackTrace()
        }
    }
}
