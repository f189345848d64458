/*
 * Forwards login-flow stage events for SMS, password, one-key, third-party auth and QR login to
 * two optional callbacks held on PorteReportUtils. mysTrackInvoke receives a seven-argument call
 * and trackInvoke a three-argument one, and each is skipped while it is null. Both callbacks get
 * the same stage value, and every method except reportOneKeyLogin calls both of them. The init
 * block runs on first access to this object. It installs a hook that turns one-key login errors
 * raised in PorteReportUtils into ONEKEY_LOGIN_FAILED stage events, so that hook exists only after
 * some method here has been called once.
 */
package com.landaren.platform.account.sdk.report

import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.constant.ActionType
import com.landaren.platform.account.sdk.constant.OneKeyLoginStage
import com.landaren.platform.account.sdk.constant.OneKeyLoginType
import com.landaren.platform.account.sdk.constant.PorteActionType
import com.landaren.platform.account.sdk.login.qr.PorteQRLoginManager
import com.landaren.platform.account.sdk.login.shanyan.ShanyanUtils

import java.util.HashMap

internal object PorteUITracking {

    init {
        PorteReportUtils.oneKeyLoginErrorReportInvoke = { code, msg ->
            reportOneKeyLogin(
                OneKeyLoginStage.ONEKEY_LOGIN_FAILED.stage, code, msg
            )
        }
    }

    fun reportSmsLogin(stage: Int) {
        PorteReportUtils.mysTrackInvoke?.invoke(
            PorteActionType.MYS_SMS_LOGIN.actionId, stage, null, null, null, null, null
        )

        PorteReportUtils.trackInvoke?.invoke(ActionType.SMS_LOGIN.actionId, stage, null)
    }

    fun reportPwdLogin(stage: Int) {
        PorteReportUtils.mysTrackInvoke?.invoke(
            PorteActionType.MYS_PWD_LOGIN.actionId, stage, null, null, null, null, null
        )

        PorteReportUtils.trackInvoke?.invoke(ActionType.PWD_LOGIN.actionId, stage, null)
    }

    /**
     * 一键登录各阶段埋点
     * */
    fun reportOneKeyLogin(stage: Int, code: Int? = null, msg: String? = null) {
        // The operator type picked for one-key login also selects which legacy action id
        // trackInvoke receives below.
        val isp = PorteInfo.onekeyLoginType
        val ext = HashMap<String, Any>()
        // The SIM count is sent as a string, for example 2 becomes "2".
        ext["sim_count"] = ShanyanUtils.simCount.toString()

        PorteReportUtils.mysTrackInvoke?.invoke(
            PorteActionType.MYS_ONEKEY_LOGIN.actionId, stage, isp, null, code, msg, ext
        )

        PorteReportUtils.trackInvoke?.invoke(
            when (isp) {
                OneKeyLoginType.CMCC.type -> ActionType.ONEKEY_LOGIN_CMCC.actionId
                OneKeyLoginType.CTCC.type -> ActionType.ONEKEY_LOGIN_CTCC.actionId
                OneKeyLoginType.CUCC.type -> ActionType.ONEKEY_LOGIN_CUCC.actionId
                else -> return
            }, stage, null
        )
    }

    /**
     * Each call without an explicit ext gets a fresh empty map, and the same map instance goes to
     * both callbacks.
     */
    fun reportAuthLogin(stage: Int, ext: HashMap<String, Any> = HashMap()) {
        PorteReportUtils.mysTrackInvoke?.invoke(
            PorteActionType.AUTH_LOGIN.actionId, stage, null, null, null, null, ext
        )
        PorteReportUtils.trackInvoke?.invoke(ActionType.AUTH_LOGIN.actionId, stage, ext)
    }

    fun reportQRLogin(stage: Int) {
        val ext = HashMap<String, Any>()
        // client_type is added only when the QR manager has a client type; otherwise an empty map
        // is sent.
        PorteQRLoginManager.clientType?.let {
            ext["client_type"] = it
        }
        PorteReportUtils.mysTrackInvoke?.invoke(
            PorteActionType.MYS_QR_LOGIN.actionId, stage, null, null, null, null, ext
        )
        PorteReportUtils.trackInvoke?.invoke(ActionType.QR_LOGIN.actionId, stage, ext)
    }
}
