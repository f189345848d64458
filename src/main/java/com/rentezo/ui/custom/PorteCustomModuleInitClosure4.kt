/*
 * Shows an account-SDK dialog chosen by PorteCustomDialogType and reports trace events through
 * porteCustomModule.traceRiskVerify. A trace type is chosen first: 3 for protect-ban, 4 for risk,
 * 0 otherwise. The risk and protect-ban dialogs use a cover alert with one shared action object.
 * The camera dialogs use PermissionDialogUtils, with helper callbacks that receive the same
 * listener and trace-type reference. Confirm reports 16, close or cancel reports 17, and 15 is
 * reported once the dialog call returns.
 */
package com.rentezo.ui.custom

import android.content.Context
import com.torvinor.framework.view.PermissionDialogUtils
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.sdk.ui.IPorteDialogEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomDialogType
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

/**
 * UI 外接动作-通用弹窗
 */
class PorteCustomModuleInitClosure4(val porteCustomModule: PorteCustomModule) : Function7<Context, PorteCustomDialogType, String, String, String, String, IPorteDialogEventListener, Unit> {

    /**
     * Shows the dialog matching the given type and reports a trace event through traceRiskVerify;
     * title and negativeButtonText are never read here, and positiveButtonText is ignored in
     * favour of localized button labels.
     */
    override fun invoke(context: Context, type: PorteCustomDialogType, title: String, message: String, negativeButtonText: String, positiveButtonText: String, eventListener: IPorteDialogEventListener) {
        // Starts at 0, so any type other than protect-ban and risk reports 0. The same reference
        // is handed to the camera-dialog callbacks.
        val traceType = AtomicReference<Int?>(0)
        when (type) {
            PorteCustomDialogType.PROTECT_BAN_DIALOG -> traceType.set(3)
            PorteCustomDialogType.RISK_DIALOG -> traceType.set(4)
            else -> {
            }
        }
        // One action object serves both cover-alert types. Each handler closes the "Common.Alert"
        // UI before forwarding to eventListener, then traces the outcome.
        val alertAction: CommonUIManager.IAlertAction = object : CommonUIManager.IAlertAction {
            override fun onCloseButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface("Common.Alert")
                eventListener.onNegativeButtonClick()
                porteCustomModule.traceRiskVerify(traceType.get()!!, 17)
            }

            override fun onConfirmButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface("Common.Alert")
                eventListener.onPositiveButtonClick()
                porteCustomModule.traceRiskVerify(traceType.get()!!, 16)
            }

            // Back press is handled exactly like the close button: a negative click and trace code
            // 17.
            override fun onBackPressed() {
                ReplaceableUIManager.closeUserInterface("Common.Alert")
                eventListener.onNegativeButtonClick()
                porteCustomModule.traceRiskVerify(traceType.get()!!, 17)
            }
        }
        when (type) {
            PorteCustomDialogType.RISK_DIALOG -> {
                // The risk dialog passes the message unchanged and labels its confirm button with
                // the "ensure" string.
                CommonUIManager.showCoverAlert(message, MDKTools.getString("ensure"), true, alertAction)
            }
            PorteCustomDialogType.PROTECT_BAN_DIALOG -> {
                // The button is labelled for password reset, yet confirming still only calls
                // onPositiveButtonClick, so any reset step is left to the listener.
                CommonUIManager.showCoverAlert(message, MDKTools.getString("login_reset_password"), true, alertAction)
            }
            PorteCustomDialogType.CAMERA_PERMISSION_DIALOG -> {
                // Uses the current activity rather than context, so it depends on an activity being
                // in the foreground.
                PermissionDialogUtils.showOneButtonDialog(ComboApplication.getCurrentActivity(), MDKTools.getString("real_people_request_camera_tip"), MultiLangManager.getString("tips_button_confirm"),
                        PorteCustomModuleInitClosure4x1(this@PorteCustomModuleInitClosure4, eventListener, traceType),
                        PorteCustomModuleInitClosure4x2(this@PorteCustomModuleInitClosure4, eventListener, traceType)
                )
            }
            // The go-to-settings button is handled by PorteCustomModuleInitClosure4x3, while the
            // cancel lambda below reports the negative click and 17 inline.
            PorteCustomDialogType.CAMERA_GO_SETTING_DIALOG -> {
                PermissionDialogUtils.showTwoButtonDialog(ComboApplication.getCurrentActivity(), MDKTools.getString("real_people_setting_camera_tip"),
                        MDKTools.getString("cancel"),
                        MDKTools.getString("combo_qrcode_goto_setting"),
                        PorteCustomModuleInitClosure4x3(this@PorteCustomModuleInitClosure4, eventListener, traceType), {
                            eventListener.onNegativeButtonClick()
                            porteCustomModule.traceRiskVerify(traceType.get()!!, 17)
                        }
                )
            }
            else -> {
            }
        }
        // Runs right after the show call, before any user click, and also for unmatched types
        // where no dialog was shown.
        porteCustomModule.traceRiskVerify(traceType.get()!!, 15)
    }
}
