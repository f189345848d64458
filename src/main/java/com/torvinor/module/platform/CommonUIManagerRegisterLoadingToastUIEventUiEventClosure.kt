/*
 * Drives a blocking progress dialog as a UI event with no lifecycle presenter. show replaces any
 * dialog still held with a new one on the current activity, and close dismisses it and clears the
 * field. That field is the only state the two methods share.
 */
package com.torvinor.module.platform

import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.dialog.ProgressDialog
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle

import android.text.TextUtils

class CommonUIManagerRegisterLoadingToastUIEventUiEventClosure(name: String, manager: IElementsManager) : AbstractComboUIEvent<IUILifecycle>(name, manager) {
    var dismissDialog: ProgressDialog? = null

    override fun getLifecyclePresenter(): IUILifecycle {
        return IUILifecycle.NONE
    }

    override fun show() {

        // Dismissing first stops repeated show calls from stacking dialogs; errors are only
        // logged, so a new dialog still appears.
        try {
            dismissDialog?.let {
                it.dismiss()
            }
        } catch (e: Exception) {
            LogUtils.e(e.stackTraceToString())
        }

        ComboApplication.getCurrentActivity()?.let {
            dismissDialog = ProgressDialog(it)
            val text =
                findElementById("Common.LoadingToast.Notice").text
            dismissDialog?.setLoadingText(
                if(TextUtils.isEmpty(text)) MultiLangManager.getString("phone_message_request") else text)
            dismissDialog?.show()
        }
    }
    override fun close() {
        try {
            dismissDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }

        } catch (e: Exception) {
            LogUtils.e(e.stackTraceToString())
        }
        dismissDialog = null
    }
}
