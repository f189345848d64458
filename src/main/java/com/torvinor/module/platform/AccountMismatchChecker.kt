/*
 * Compares the caller's account id with the openId in SDK user data. On a mismatch it logs a
 * tracking event and shows a native alert, and when the alert's UI event is destroyed it posts a
 * delayed invalidation of the login state. isShowing is the shared flag: it is set true when the
 * alert activity is started and cleared only in that delayed action. Until then, repeated checks
 * return true without opening another alert.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.AlertActivity
import com.landaren.combo.MHYCombo
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModuleInternal
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

object AccountMismatchChecker {
    private var isShowing = false
    /**
     * Returns false when there is no caller account id or it equals openId. A null userData gives
     * a null uid, which differs from any non-empty id, so it counts as a mismatch. Returns true on
     * every mismatch, even when the alert is already showing.
     */
    fun isMismatch(activity: Activity): Boolean {
        val userId = SDKInfo.getCallerInfo().accountId
        if (TextUtils.isEmpty(userId)) {
            return false
        }
        val uid = SDKData.getInstance().userData?.openId
        if (userId == uid) {
            return false
        }
        // The reveal event is traced on every mismatching call, before the isShowing check, so
        // repeats are counted too.
        CommonTracker.tracePayment(
            CommonTracker.PaymentEvent(
                CommonTracker.PaymentEvent.Companion.TYPE_AID_UID_MISMATCH,
                CommonTracker.PaymentEvent.Companion.STAGE_DIALOG_REVEAL
            )
        )
        if (isShowing) {
            return true
        }
        gatherAlterInfo(
            MultiLangManager.getString("pay_aid_uid_mismatch_tips"),
            MultiLangManager.getString("login_again")
        ) {
            ComboLog.d("account mismatch confirmButtonAction")
            // Runs 200 ms after the alert's onDestroyed, on the main looper. isShowing is reset
            // only here, so until then further mismatches add no alert.
            Handler(Looper.getMainLooper()).postDelayed({
                ComboLog.d("account mismatch call logout")
                (MHYCombo.accountModule() as IAccountModuleInternal).invalidLoginState()
                isShowing = false
                CommonTracker.tracePayment(
                    CommonTracker.PaymentEvent(
                        CommonTracker.PaymentEvent.Companion.TYPE_AID_UID_MISMATCH,
                        CommonTracker.PaymentEvent.Companion.STAGE_CLICK_RELOGIN
                    )
                )
            }, 200)
        }
        return true
    }

    /**
     * Registers a UI event for Common.AlertNative whose show starts AlertActivity and whose
     * onDestroyed runs confirmButtonAction. Close, confirm and back all call the same
     * closeUserInterface, so the relogin action is tied to onDestroyed rather than to any one
     * button.
     */
    private fun gatherAlterInfo(
        tips: String,
        buttonText: String,
        confirmButtonAction: () -> Unit
    ) {
        val componentEvent: BaseActivityComboUIEvent<CommonPresenter> = object : BaseActivityComboUIEvent<CommonPresenter>(
            "Common.AlertNative"
        ) {

            override fun getLifecyclePresenter(): CommonPresenter {
                return CommonPresenter(interfaceId)
            }

            override fun show() {
                val currentActivity = ComboApplication.getCurrentActivity()
                val intent = Intent(
                    currentActivity,
                    AlertActivity::class.java
                )
                intent.putExtra("ALTER_CLASS", "Common.AlertNative")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(currentActivity, intent)
                isShowing = true
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

            override fun onDestroyed() {
                super.onDestroyed()
                confirmButtonAction()
            }
        }
        ReplaceableUIManager.registerDefaultInterfaceImpl(
            componentEvent
        )
        val alertAction: CommonUIManager.IAlertAction = object : CommonUIManager.IAlertAction {
            override fun onCloseButtonClick(
                params: JSONObject?,
                callback: INormalCallback?
            ) {
                ReplaceableUIManager.closeUserInterface("Common.AlertNative")
            }

            override fun onConfirmButtonClick(
                params: JSONObject?,
                callback: INormalCallback?
            ) {
                ReplaceableUIManager.closeUserInterface("Common.AlertNative")
            }

            override fun onBackPressed() {
                ReplaceableUIManager.closeUserInterface("Common.AlertNative")
            }
        }
        CommonUIManager.showNativeAlert(tips, buttonText, alterAction = alertAction)
    }
}
