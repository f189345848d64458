/*
 * Keeps one field for each style of permission prompt, a one-button dialog and a two-button
 * dialog. Each show call dismisses the previous dialog of its style if it is still showing, builds
 * a new one, and wires its buttons. A button tap dismisses the dialog, clears the field and then
 * runs the caller's action. Any exception during setup is printed and swallowed.
 */
package com.torvinor.framework.view

import android.app.Activity
import android.view.View

/**
 *  描述:对话框工具类
 */
object PermissionDialogUtils {
    /**
     * Holds the last one-button dialog. The button listeners clear it, but a cancel does not, so a
     * cancelled dialog stays referenced until the next show replaces it.
     */
    private var oneButtonDialog: EnsureTipsDialog? = null
    private var twoButtonDialog: EnsureTwoBtnDialog? = null

    fun showOneButtonDialog(
        activity: Activity,
        notice: String,
        confirmBtnText: String,
        confirmAction: (() -> Unit)?,
        closeAction: (() -> Unit)?
    ) {
        try {
            // A previous dialog that is no longer showing is not dismissed; the field is simply
            // overwritten below.
            oneButtonDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                    oneButtonDialog = null
                }
            }
            oneButtonDialog = EnsureTipsDialog(activity, notice, confirmBtnText)
            oneButtonDialog?.setCancelable(true)
            oneButtonDialog?.show()
            // The field is cleared before confirmAction runs, so an action that opens another
            // one-button dialog starts from an empty field.
            oneButtonDialog?.setEnsureListener(View.OnClickListener {
                oneButtonDialog?.dismiss()
                oneButtonDialog = null
                confirmAction?.invoke()
            })
            oneButtonDialog?.setCloseable(true)
            oneButtonDialog?.setCloseListener(View.OnClickListener {
                oneButtonDialog?.dismiss()
                oneButtonDialog = null
                closeAction?.invoke()
            })
            // A cancel, allowed by setCancelable(true), only runs closeAction and leaves the
            // dialog in the field.
            oneButtonDialog?.setOnCancelListener {
                closeAction?.invoke()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun showTwoButtonDialog(activity: Activity, notice: String, cancelButtonText: String,
                            confirmBtnText: String, confirmAction: (() -> Unit)?,
                            cancelAction: (() -> Unit)?) {
        try {
            twoButtonDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                    twoButtonDialog = null
                }
            }
            twoButtonDialog = EnsureTwoBtnDialog(activity, notice,
                    cancelButtonText, confirmBtnText, true)
            twoButtonDialog?.leftCallback = {
                twoButtonDialog?.dismiss()
                twoButtonDialog = null
                cancelAction?.invoke()
            }
            twoButtonDialog?.rightCallback = {
                twoButtonDialog?.dismiss()
                twoButtonDialog = null
                confirmAction?.invoke()
            }
            // This path runs cancelAction without clearing the field, unlike the left button.
            twoButtonDialog?.cancelCallback = {
                cancelAction?.invoke()
            }
            twoButtonDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
