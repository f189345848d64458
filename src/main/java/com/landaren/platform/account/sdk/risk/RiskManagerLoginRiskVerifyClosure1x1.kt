/*
 * Handles the two buttons of the login risk dialog. Cancel reports the click, tells the caller and
 * logs the cancel stage. Confirm reports the click and starts verification with the type and
 * ticket from verifyParam. The inner IRiskVerifyCallback translates the outcome: success moves on
 * to RiskManager.checkRiskVerified with the action ticket from verifyInfo, which answers the same
 * caller callback, while failure and cancel go to the caller directly.
 */
package com.landaren.platform.account.sdk.risk

import android.app.Activity

import com.landaren.platform.account.sdk.ui.IPorteDialogEventListener
import com.landaren.platform.account.sdk.utils.PorteH5logUtils

/**
 *
 * 登录风控的弹窗事件
 */
internal class RiskManagerLoginRiskVerifyClosure1x1(
    private val callback: ICheckRiskVerifiedCallback,
    private val activity: Activity,
    private val verifyParam: RiskVerifyParam,
    private val verifyInfo: RiskVerifyInfo,
) : IPorteDialogEventListener {
    override fun onNegativeButtonClick() {
        // 上报点击取消
        RiskManager.reportClickVerifyCancel()
        callback.onCancel()
        PorteH5logUtils.report(
            "risk", "verify",
            hashMapOf("stage" to "cancel")
        )
    }

    override fun onPositiveButtonClick() {
        // 上报点击确定
        RiskManager.reportClickVerifyConfirm()
        RiskManager.startVerify(
            activity = activity,
            verifyType = verifyParam.verifyType,
            ticket = verifyParam.ticket,
            callback = object : IRiskVerifyCallback {
                // A passed verification is not the final result; the caller hears back only after
                // the server check of verifyInfo.actionTicket, through the same callback.
                override fun onSuccess() {
                    RiskManager.checkRiskVerified(verifyInfo.actionTicket, callback)
                }

                // Besides telling the caller, the failure is raised as an alarm carrying the whole
                // verifyParam plus the verify type, code and message.
                override fun onFailed(code: Int, msg: String) {
                    // 风控失败
                    RiskManager.reportVerifyFailed()
                    callback.onFailed(code, msg)
                    PorteH5logUtils.alarm(
                        "risk",
                        "verify",
                        -2,
                        verifyParam.toString(),
                        hashMapOf(
                            "risk_type" to verifyParam.verifyType,
                            "code" to code,
                            "msg" to msg
                        )
                    )
                }

                // Both the captcha start and the web start count as opening the verify view;
                // REQUEST and COMPLETE are ignored here.
                override fun onStageChange(stage: RiskStage) {
                    when (stage) {
                        // geetest 调用
                        RiskStage.GEETEST_VERIFY_START -> RiskManager.reportOpenVerifyView()
                        // h5 调用前调用
                        RiskStage.WEB_VERIFY_START -> RiskManager.reportOpenVerifyView()
                        else -> {}
                    }
                }

                // The cancel code is only logged; this path and the dialog's cancel button reach
                // the caller as the same argument-less onCancel.
                override fun onCancel(code: Int) {
                    // 取消的情况
                    callback.onCancel()
                    RiskManager.reportCloseVerifyView()
                    PorteH5logUtils.report(
                        "risk",
                        "verify",
                        hashMapOf("stage" to "cancel", "code" to code)
                    )
                }
            })
    }
}
