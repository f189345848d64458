/*
 * Continues risk verification once the captcha ticket request answers. On success it announces the
 * captcha start stage, reports the view opening and runs the challenge. A solved challenge
 * triggers RiskManager.checkSmartCaptcha with this ticket and the returned result, and that
 * check's outcome ends the flow. Every success and failure path emits COMPLETE before telling the
 * caller and reports a matching stage to PorteReportUtils.
 */
package com.landaren.platform.account.sdk.risk

import android.app.Activity

import com.landaren.platform.account.sdk.constant.RiskReportStage
import com.landaren.platform.account.sdk.entity.AigisEntity
import com.landaren.platform.account.sdk.jiyan.JiyanUtils
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.utils.PorteH5logUtils

/**
 *
 * 创建极验ticket的回调
 */
internal class RiskManagerStartGeeTestVerifyClosure(
    private val callback: IRiskVerifyCallback,
    private val activity: Activity,
    private val ticket: String,
) : ICreateBySmartCaptchaTicketCallback {
    override fun onSuccess(eitity: AigisEntity) {
        // The caller hears this stage before the challenge opens; the login dialog listener reacts
        // to it by reporting the verify view as opened.
        callback.onStageChange(RiskStage.GEETEST_VERIFY_START)
        PorteReportUtils.reportRiskVerify(RiskReportStage.OPEN_VIEW.stage)
        JiyanUtils.riskGeeTest(activity, eitity,
            object : JiyanUtils.GeeVerifyCallback {
                override fun onSuccess(aigis: String?) {
                    // REQUEST marks the server check of the solved challenge; aigis may be null
                    // and is passed through unchanged.
                    callback.onStageChange(RiskStage.REQUEST)
                    RiskManager.checkSmartCaptcha(ticket, aigis,
                        object : ICheckSmartCaptchaCallback {
                            override fun onSuccess() {
                                callback.onStageChange(RiskStage.COMPLETE)
                                callback.onSuccess()
                                PorteReportUtils.reportRiskVerify(RiskReportStage.SUCCEED.stage)
                            }

                            override fun onFailed(code: Int, msg: String) {
                                callback.onStageChange(RiskStage.COMPLETE)
                                callback.onFailed(code, msg)
                                PorteReportUtils.reportRiskVerify(RiskReportStage.FAILED.stage)
                            }

                        })
                    // This success log concerns the challenge itself and is sent once the check is
                    // issued, whatever the check later returns.
                    PorteH5logUtils.report(
                        "risk",
                        "gee_verify",
                        hashMapOf("result" to "success")
                    )
                }

                override fun onFailed(code: Int, msg: String) {
                    callback.onStageChange(RiskStage.COMPLETE)
                    // The caller gets the generic captcha error type instead of the challenge's
                    // own code, which survives only in the H5 log text.
                    callback.onFailed(RiskError.GEETEST_ERROR.type, msg)
                    PorteReportUtils.reportRiskVerify(RiskReportStage.FAILED.stage)
                    PorteH5logUtils.report(
                        "risk",
                        "gee_verify",
                        hashMapOf("result" to "failed, code:${code} msg:$msg")
                    )
                }

                override fun onCancel() {
                    // Unlike the failure paths, cancelling emits no COMPLETE stage; the caller
                    // gets the captcha-cancel type and the view is reported closed.
                    callback.onCancel(RiskError.GEETEST_CANCEL.type)
                    PorteReportUtils.reportRiskVerify(RiskReportStage.CLOSE_VIEW.stage)
                    PorteH5logUtils.report("risk", "gee_verify", hashMapOf("result" to "cancel"))
                }
            })
    }

    /**
     * Ticket creation failed, so no challenge was shown; its code and message reach the caller
     * unchanged.
     */
    override fun onFailed(code: Int, msg: String) {
        callback.onStageChange(RiskStage.COMPLETE)
        callback.onFailed(code, msg)
        PorteReportUtils.reportRiskVerify(RiskReportStage.FAILED.stage)
    }

}
