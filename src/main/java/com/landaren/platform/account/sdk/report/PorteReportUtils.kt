/*
 * Turns account-flow milestones into tracking events. Each public reporter (login, one-key login,
 * logout, reactivation, password recovery, QR login, authorization, real name, face check, account
 * center) picks an action id, an event name and stage/result codes. It then calls reportMessage,
 * which builds a JSON body, wraps it in a PorteReportEntity and passes the serialized entity to
 * ReportHandler. init must run first so the workers exist and the base info is set. Hosts can
 * register callbacks; trackInvoke also receives logout stages.
 */
package com.landaren.platform.account.sdk.report

import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.constant.ActionType
import com.landaren.platform.account.sdk.constant.FindPwdStage
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.constant.LogoutStage
import com.landaren.platform.account.sdk.constant.OneKeyLoginErrCode
import com.landaren.platform.account.sdk.constant.PorteActionType
import com.landaren.platform.account.sdk.constant.PreGetPhoneStage
import com.landaren.platform.account.sdk.login.tap.web.TapLoginReport
import com.landaRen.support.utils.GsonUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils

object PorteReportUtils {

    /**
     * Values written into the "result" field of the report body.
     */
    const val RESULT_SUCCEED = 1
    const val RESULT_FAILED = 2

    /**
     * Shared stage codes for the start/finish flows; the find-password, QR and risk-verify flows
     * pass their own stage numbers.
     */
    private const val STAGE_START = 1
    private const val STAGE_FINISH = 2

    /**
     * Optional hook that receives the one-key error code and message before the failed stage is
     * reported.
     */
    internal var oneKeyLoginErrorReportInvoke: ((Int, String?) -> Unit)? = null

    /**
     * Host callback whose private setter means only registerMysTracing can replace it.
     */
    var mysTrackInvoke: ((Int, Int, Int?, Int?, Int?, String?, java.util.HashMap<String, Any>?) -> Unit)? =
        null
        private set

    /**
     * Defaults to a no-op lambda, so reportLogout can call it before any host registers a tracker.
     */
    var trackInvoke: ((Int, Int, HashMap<String, Any>?) -> Unit)? = { _, _, _ -> }
        private set

    /**
     * Starts the persistence and report workers, then hands ReportHandler the fixed application
     * info.
     */
    fun init() {
        PersistenceWorker.init()
        ReportWorker.init()
        setBaseInfo()
    }

    fun registTracking(trackInvoke: (Int, Int, HashMap<String, Any>?) -> Unit) {
        PorteReportUtils.trackInvoke = trackInvoke
    }

    fun registerMysTracing(
        mysTrackInvoke: (Int, Int, Int?, Int?, Int?, String?, HashMap<String, Any>?) -> Unit
    ) {
        PorteReportUtils.mysTrackInvoke = mysTrackInvoke
    }


    /**
     * Routes by the login type stored in PorteInfo; a type that matches no branch reports nothing.
     * msg reaches the report only on one-key failure.
     */
    fun reportLoginFinish(isSucceed: Boolean, msg: String? = "") {
        val loginType = PorteInfo.obtainLoginType()
        if (isSucceed) {
            if (loginType == LoginType.SMS_LOGIN.type || loginType == LoginType.PWD_LOGIN.type) {
                reportLoginFinishSucceed(loginType)
            } else if (loginType == LoginType.ONEKEY_LOGIN.type) {
                reportOnekeyLoginFinishSucceed()
            } else if (loginType == LoginType.TAP_LOGIN.type) {
                TapLoginReport.reportTapLoginSucceed()
            } else if (loginType == LoginType.MYS_AUTH.type) {
                reportAuthLoginResult(RESULT_SUCCEED)
            }
        } else {
            if (loginType == LoginType.SMS_LOGIN.type || loginType == LoginType.PWD_LOGIN.type) {
                reportLoginFinishFailed(loginType)
            } else if (loginType == LoginType.ONEKEY_LOGIN.type) {
                // One-key failures go through the error hook with the passport code instead of a
                // plain finish-failed report.
                reportOneKeyLoginError(OneKeyLoginErrCode.PASSPORT.code, msg)
            } else if (loginType == LoginType.TAP_LOGIN.type) {
                TapLoginReport.reportTapLoginFailed()
            } else if (loginType == LoginType.MYS_AUTH.type) {
                reportAuthLoginResult(RESULT_FAILED)
            }
        }
    }

    /**
     * Passes a null result so the "result" key is left out of the body.
     */
    fun reportLoginStart(type: Int) {
        reportLogin(type, STAGE_START, null)
    }

    fun reportLoginFinishSucceed(type: Int) {
        reportLogin(type, STAGE_FINISH, RESULT_SUCCEED)
    }

    fun reportLoginFinishFailed(type: Int) {
        reportLogin(type, STAGE_FINISH, RESULT_FAILED)
    }

    private fun reportLogin(type: Int, stage: Int, result: Int?) {
        reportMessage(PorteActionType.LOGIN.actionId, "login", type, stage, result)
    }


    fun reportOnekeyLoginStart() {
        reportOnekeyLogin(STAGE_START, null)
    }

    fun reportOnekeyLoginFinishSucceed() {
        reportOnekeyLogin(STAGE_FINISH, RESULT_SUCCEED)
    }

    /**
     * The hook gets code and message, but the report body carries only the failed stage.
     */
    fun reportOneKeyLoginError(code: Int, message: String?) {
        oneKeyLoginErrorReportInvoke?.invoke(code, message)
        reportOnekeyLogin(STAGE_FINISH, RESULT_FAILED)
    }

    private fun reportOnekeyLogin(stage: Int, result: Int?) {
        reportMessage(PorteActionType.ONEKEY_LOGIN.actionId, "appOnekeyLogin", null, stage, result)
    }

    /**
     * Sends the failed stage with no result; msg appears in the body only if it is non-empty.
     */
    fun reportPreGetPhoneFailed(msg: String) {
        reportMessage(
            PorteActionType.MYS_ONEKEY_LOGIN_GET_PHONE.actionId,
            "preGetnumber",
            null,
            PreGetPhoneStage.FAILED.stage,
            null,
            null,
            msg
        )
    }

    fun reportLogoutStart() {
        reportLogout(STAGE_START, null)
    }

    fun reportLogoutFinishSucceed() {
        reportLogout(STAGE_FINISH, RESULT_SUCCEED)
    }

    fun reportLogoutFinishFailed() {
        reportLogout(STAGE_FINISH, RESULT_FAILED)
    }

    /**
     * Always emits the report, then mirrors it to trackInvoke with logout stages. For example,
     * STAGE_FINISH with RESULT_FAILED sends LogoutStage.FAILED, while a finish with a null result
     * sends nothing to the tracker.
     */
    private fun reportLogout(stage: Int, result: Int?) {
        reportMessage(PorteActionType.LOGOUT.actionId, "appLogout", null, stage, result)
        trackInvoke?.let { invoke ->
            when (stage) {
                STAGE_START -> {
                    invoke(ActionType.LOGOUT.actionId, LogoutStage.START.stage, null)
                }
                STAGE_FINISH -> {
                    when (result) {
                        RESULT_FAILED -> {
                            invoke(ActionType.LOGOUT.actionId, LogoutStage.FAILED.stage, null)
                        }
                        RESULT_SUCCEED -> {
                            invoke(ActionType.LOGOUT.actionId, LogoutStage.SUCCESS.stage, null)
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
        }
    }

    fun reportReactivateStart() {
        reportReactivate(STAGE_START, null)
    }

    fun reportReactivateFinishSucceed() {
        // A successful reactivation also counts as a finished login, dispatched by the current
        // login type.
        reportReactivate(STAGE_FINISH, RESULT_SUCCEED)
        reportLoginFinish(true)
    }

    fun reportReactivateFinishFailed() {
        reportReactivate(STAGE_FINISH, RESULT_FAILED)
        reportLoginFinish(false)
    }

    private fun reportReactivate(stage: Int, result: Int?) {
        reportMessage(PorteActionType.REACTIVATE.actionId, "appLogoff", null, stage, result)
    }

    fun reportFindPasswordStart() {
        // The open-view stage carries no result.
        reportFindPassword(FindPwdStage.OPEN_VIEW.stage)
    }


    fun reportFindPasswordSucceed() {
        reportFindPassword(FindPwdStage.FINISH.stage, RESULT_SUCCEED)
    }

    fun reportFindPasswordFailed() {
        reportFindPassword(FindPwdStage.FINISH.stage, RESULT_FAILED)
    }

    private fun reportFindPassword(stage: Int, result: Int? = null) {
        reportMessage(PorteActionType.FIND_PWD.actionId, "appFindpwd", null, stage, result)
    }

    fun reportRiskVerify(stage: Int) {
        reportMessage(PorteActionType.RISK_VERIFY.actionId, "verify", null, stage, null)
    }

    /**
     * QR stages are numbered 1 to 4: fetch start, fetch finish, confirm start and confirm finish.
     */
    fun reportFetchQRStatusStart() {
        reportQRLogin(1, null, null)
    }

    fun reportFetchQRStatusFinish(result: Int, clientType: Int?) {
        reportQRLogin(2, result, clientType)
    }

    fun reportConfirmQRLoginStart(clientType: Int?) {
        reportQRLogin(3, null, clientType)
    }

    fun reportConfirmQRLoginFinish(result: Int, clientType: Int?) {
        reportQRLogin(4, result, clientType)
    }

    private fun reportQRLogin(stage: Int, result: Int?, clientType: Int?) {
        // client_type is added only when known; an empty map is skipped by reportMessage.
        val ext = HashMap<String, Any>().apply {
            clientType?.let {
                this["client_type"] = it
            }
        }
        reportMessage(
            PorteActionType.PORTE_QR_LOGIN.actionId,
            "QRCodeLogin",
            null,
            stage,
            result,
            null,
            null,
            ext
        )
    }

    /**
     * Reports the start stage yet still carries a result code.
     */
    fun reportCallAuth(result: Int) {
        reportPorteAuthLogin(STAGE_START, result)
    }

    fun reportAuthLoginResult(result: Int) {
        reportPorteAuthLogin(STAGE_FINISH, result)
    }

    private fun reportPorteAuthLogin(stage: Int, result: Int?) {
        reportMessage(
            PorteActionType.PORTE_AUTH_LOGIN.actionId,
            "AuthorizeLogin",
            null,
            stage,
            result
        )
    }

    fun reportRealName(type: Int, stage: Int, result: Int?) {
        reportMessage(PorteActionType.PORTE_REALNAME.actionId, "realName", type, stage, result)
    }

    fun reportRealPerson(stage: Int, result: Int?, ext: HashMap<String, Any>? = HashMap()) {
        reportMessage(
            PorteActionType.PORTE_REAL_PERSON.actionId,
            "RealFace",
            null,
            stage,
            result,
            ext = ext
        )
    }

    fun reportAccountCenter(stage: Int, result: Int?) {
        reportMessage(PorteActionType.ACCOUNT_CENTER.actionId, "accountCenter", null, stage, result)
    }

    /**
     * The body always holds APPID, stage and lifecycle_id. type, result and code appear only when
     * non-null, message only when non-empty, and ext entries are merged last. For example,
     * reportLoginStart(3) yields APPID, "stage" 1, lifecycle_id and "type" 3, with no result.
     */
    fun reportMessage(
        eventId: Int,
        eventName: String,
        type: Int? = null,
        stage: Int,
        result: Int? = null,
        code: Int? = null,
        message: String? = null,
        ext: HashMap<String, Any>? = HashMap()
    ) {
        val entity = ReportHandler.PorteReportEntity()
        val map = mutableMapOf<String, Any?>(
            "APPID" to PorteInfo.appId,
            "stage" to stage,
            "lifecycle_id" to PorteInfo.lifecycleId
        ).apply {
            type?.let {
                this["type"] = it
            }
            result?.let {
                this["result"] = it
            }
            code?.let {
                this["code"] = it
            }
            message?.takeIf { it.isNotEmpty() }?.let {
                this["message"] = it
            }
            // Merging last lets an ext key such as "stage" overwrite a fixed key.
            if (ext?.isEmpty() == false) putAll(ext)
        }


        entity.eventId = eventId
        entity.eventName = eventName
        // The body is serialized to a string and nested as a string field, so the final entity
        // JSON holds the body double-encoded.
        entity.cBody = GsonUtils.toString(map)
        ReportHandler.reportEvent(GsonUtils.toString(entity))
        PorteLogUtils.d("trace report action $eventId stage $stage result $result")
    }

    /**
     * Application id, name and client version are constants serialized once, during init, into
     * ReportHandler's info.
     */
    private fun setBaseInfo() {
        val entity = ReportHandler.InfoEntity()
        entity.applicationId = 900006
        entity.applicationName = "loginsdk"
        entity.clientVersion = "2.25.0"
        ReportHandler.setInfo(GsonUtils.toString(entity))
    }

}
