/*
 * Drives the reactivation of an account that is in its deletion-confirmation period during login.
 * showReactivateDialog records a tracking event and passes the dialog texts and a closure to an
 * optional UI hook. reactivateAccount sends the stored action ticket to the login service.
 * LoginManager.processRisk can take over the response; otherwise the token data goes to
 * afterReactivate. afterReactivate and afterReactivateAndRisk both build an account, then either
 * stop at the real-name step or save the account and report success. The three report functions
 * map a login type to the matching per-flow tracking stage.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.bean.ReactivateInfo
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.constant.OneKeyLoginStage
import com.landaren.platform.account.sdk.constant.PwdLoginStage
import com.landaren.platform.account.sdk.constant.SmsLoginStage
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.HttpUtils
import com.landaren.platform.account.sdk.network.RequestStage
import com.landaren.platform.account.sdk.network.RequestUtils
import com.landaren.platform.account.sdk.network.dispatchDefault
import com.landaren.platform.account.sdk.network.progressSubscribe
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.report.PorteUITracking
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils

object ReactivateManager {

    fun showReactivateDialog(
        activity: Activity,
        loginType: LoginType,
        reactivateInfo: ReactivateInfo,
        callback: ILoginCallback?
    ) {
        // The open event is reported before the hook is checked, so it is recorded even when no
        // handler is set and no dialog appears.
        reportReactivateOpenView(reactivateInfo.loginType)
        // The dialog is only shown when the custom UI hook is non-null. The arguments are a title,
        // a message, then the cancel and reactivate button labels.
        PorteCustomUIHelper.reactivateViewHandler?.invoke(
            activity,
            loginType,
            "账号注销中",
            "当前账号正在“注销确认期”中\n" +
                "是否重新激活账号并登录？\n" +
                "请注意，重新激活后注销流程将取消。\n" +
                "※注销确认期为自提交注销起3天内。",
            "取消",
            "重新激活",
            ReactivateManagerShowReactivateDialogClosure1x1(reactivateInfo, callback, activity)
        )
    }


    internal fun reactivateAccount(
        act: Activity,
        reactivateInfo: ReactivateInfo,
        callback: ILoginCallback?,
        closeAction: ((Boolean) -> Unit)?
    ) {
        // Without an application context the call fails with -20001 and an empty message, before
        // any report or request.
        if (PorteInfo.applicationContext == null) {
            callback?.onFailed(-20001, "")
            return
        }
        PorteReportUtils.reportReactivateStart()
        // If the service cannot be created, the method returns without calling the callback or
        // closeAction.
        val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
            ?: return
        // The ticket may be null, and it is put into the map as is.
        val actionTicket =
            reactivateInfo.loginEntity?.reactivateInfoEntity?.ticket
        val data = hashMapOf(
            "action_ticket" to actionTicket
        )

        // The signature is computed from the same map that becomes the body, so both describe
        // identical content.
        val signMap = RequestUtils.createSign(data)
        service.reactivateAccount(sign = signMap, body = RequestUtils.createBody(data))
            .dispatchDefault()
            .progressSubscribe(RequestStage.LOGIN.value, {
                // A true result means processRisk has taken over the response. Its success path
                // continues in afterReactivateAndRisk, and the dialog is closed with true while
                // normal handling is skipped.
                if (LoginManager.processRisk(
                        act,
                        reactivateInfo.loginType,
                        "",
                        it,
                        { entity -> afterReactivateAndRisk(act, reactivateInfo.loginType, reactivateInfo.accountType, reactivateInfo.nickName, entity, callback) },
                        { code, msg -> callback?.onFailed(code, msg) },
                        { code -> callback?.onCancel(code) }
                    )
                ) {
                    closeAction?.invoke(true)
                    return@progressSubscribe
                }
                if (it.body()?.isSuccess == true) {
                    // When the body reports success but data is null, no callback fires, yet the
                    // dialog is still closed with true.
                    it.body()?.data?.let { tokenData ->
                        afterReactivate(act, reactivateInfo, tokenData, callback)
                    }
                    closeAction?.invoke(true)
                } else {
                    // The error code prefers the body's retCode and falls back to the HTTP status
                    // code. The message falls back to a fixed network-error text.
                    callback?.onFailed(
                        it.body()?.retCode ?: it.code(),
                        it.body()?.message ?: "网络异常，请检查网络环境后再试"
                    )
                    PorteReportUtils.reportReactivateFinishFailed()
                    closeAction?.invoke(false)
                }
            }, {
                // Transport failures take their code from clientNetErrCode applied to the
                // throwable, then report failure and close the dialog with false.
                PorteLogUtils.reportWarning(it.message)
                callback?.onFailed(CommonResponse.clientNetErrCode(it), "网络异常，请检查网络环境后再试")
                PorteReportUtils.reportReactivateFinishFailed()
                closeAction?.invoke(false)
            })
    }

    /**
     * The account is rebuilt from the login entity stored in reactivateInfo. tokenData only
     * supplies the real-person flag, login ticket and token through update, while the real-name
     * check reads tokenData. If the stored entity is null, account is null, each field step is
     * skipped, and null is passed on.
     */
    internal fun afterReactivate(
        act: Activity,
        reactivateInfo: ReactivateInfo,
        tokenData: LoginEntity,
        callback: ILoginCallback?
    ) {
        val account = reactivateInfo.loginEntity?.toAccount()
        account?.loginType = reactivateInfo.loginType
        account?.accountType = reactivateInfo.accountType
        account?.nickName = reactivateInfo.nickName
        account?.update(
            tokenData.needRealPerson,
            tokenData.loginTicket,
            tokenData.tokenEntity
        )

        val realNameInfo = tokenData.realNameInfoEntity
        // When real-name verification is required, the account is made current with false but is
        // not saved here.
        if (realNameInfo != null && realNameInfo.required) {
            // 未实名的情况下返回账号给用户，但将账号管理器的current设置为当前账号
            PorteAccountManager.setCurrentAccount(account, false)
            if (PorteCustomUIHelper.isLoginRealNameEnable) {
                // Success is only reported from successAction, after the real-name flow completes.
                LoginManager.loginRealName(
                    activity = act,
                    loginType = null,
                    actionType = realNameInfo.actionType,
                    actionTicket = realNameInfo.actionTicket,
                    loginCallback = callback,
                    successAction = {
                        callback?.onSuccess(PorteAccountManager.getCurrentAccount())
                        PorteReportUtils.reportReactivateFinishSucceed()
                    }
                )
            } else {
                // For example, "add_realname" gives -20023 and "update_realname" gives -20024. Any
                // other value, including null, gives -20000. The message carries the action
                // ticket, or an empty string.
                val code = if (realNameInfo.actionType == "add_realname") {
                    -20023
                } else if (realNameInfo.actionType == "update_realname") {
                    -20024
                } else {
                    -20000
                }
                callback?.onFailed(code, realNameInfo.actionTicket ?: "")
            }
            // This log is sent whether the real-name UI was opened or a failure code was returned.
            PorteH5logUtils.report("login", "after_reactivate", hashMapOf("msg" to "need realname", "action_type" to realNameInfo.actionType))
            return
        }
        // The account is saved before onSuccess, so it is persisted when the caller receives it.
        PorteAccountManager.saveAccount(account)
        callback?.onSuccess(account)
        PorteReportUtils.reportReactivateFinishSucceed()
    }

    /**
     * Unlike afterReactivate, the account here comes straight from the entity returned by the risk
     * flow, without an update call. It is never null, and its identity fields come from the
     * separate parameters.
     */
    internal fun afterReactivateAndRisk(
        act: Activity,
        loginType: Int,
        accountType: Int,
        nickName: String?,
        loginEntity: LoginEntity,
        callback: ILoginCallback?
    ) {
        val account = loginEntity.toAccount()
        account.loginType = loginType
        account.accountType = accountType
        account.nickName = nickName

        val realNameInfo = loginEntity.realNameInfoEntity
        if (realNameInfo != null && realNameInfo.required) {
            // 未实名的情况下返回账号给用户，但将账号管理器的current设置为当前账号
            PorteAccountManager.setCurrentAccount(account, false)
            if (PorteCustomUIHelper.isLoginRealNameEnable) {
                LoginManager.loginRealName(
                    activity = act,
                    loginType = null,
                    actionType = realNameInfo.actionType,
                    actionTicket = realNameInfo.actionTicket,
                    loginCallback = callback,
                    successAction = {
                        callback?.onSuccess(PorteAccountManager.getCurrentAccount())
                        PorteReportUtils.reportReactivateFinishSucceed()
                    }
                )
            } else {
                val code = if (realNameInfo.actionType == "add_realname") {
                    -20023
                } else if (realNameInfo.actionType == "update_realname") {
                    -20024
                } else {
                    -20000
                }
                callback?.onFailed(code, realNameInfo.actionTicket ?: "")
            }
            // The event name differs from afterReactivate's, so logs can tell the two paths apart.
            PorteH5logUtils.report("login", "after_reactivate_and_risk", hashMapOf("msg" to "need realname", "action_type" to realNameInfo.actionType))
            return
        }
        PorteAccountManager.saveAccount(account)
        callback?.onSuccess(account)
        PorteReportUtils.reportReactivateFinishSucceed()
    }

    /**
     * A login type outside SMS, password and one-key reports nothing.
     */
    private fun reportReactivateOpenView(loginType: Int) {
        if (loginType == LoginType.SMS_LOGIN.type) {
            PorteUITracking.reportSmsLogin(SmsLoginStage.OPEN_REACTIVATE_VIEW.stage)
        } else if (loginType == LoginType.PWD_LOGIN.type) {
            PorteUITracking.reportPwdLogin(PwdLoginStage.OPEN_REACTIVATE_VIEW.stage)
        } else if (loginType == LoginType.ONEKEY_LOGIN.type) {
            PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.OPEN_REACTIVATE_VIEW.stage)
        }
    }

    /**
     * Uses the same type-to-tracker mapping as reportReactivateOpenView, with the cancel-click
     * stage.
     */
    internal fun reportReactivateCancel(loginType: Int) {
        if (loginType == LoginType.SMS_LOGIN.type) {
            PorteUITracking.reportSmsLogin(SmsLoginStage.CLICK_REACTIVATE_CANCEL.stage)
        } else if (loginType == LoginType.PWD_LOGIN.type) {
            PorteUITracking.reportPwdLogin(PwdLoginStage.CLICK_REACTIVATE_CANCEL.stage)
        } else if (loginType == LoginType.ONEKEY_LOGIN.type) {
            PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.CLICK_REACTIVATE_CANCEL.stage)
        }
    }

    /**
     * Uses the same type-to-tracker mapping as reportReactivateOpenView, with the confirm-click
     * stage.
     */
    internal fun reportReactivateConfirm(loginType: Int) {
        if (loginType == LoginType.SMS_LOGIN.type) {
            PorteUITracking.reportSmsLogin(SmsLoginStage.CLICK_REACTIVATE_CONFIRM.stage)
        } else if (loginType == LoginType.PWD_LOGIN.type) {
            PorteUITracking.reportPwdLogin(PwdLoginStage.CLICK_REACTIVATE_CONFIRM.stage)
        } else if (loginType == LoginType.ONEKEY_LOGIN.type) {
            PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.CLICK_REACTIVATE_CONFIRM.stage)
        }
    }
}
