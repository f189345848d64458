/*
 * Customizes and instruments the Porte account SDK's login UI. init() switches on real-name login
 * and sets an account limit of 50. It also registers handlers with PorteCustomUIHelper for web
 * pages, toasts, dialogs, real-name and reactivate views, plus listeners for GeeVerify, login-flow
 * errors, risk events and network progress. Those listener callbacks feed traceGeeVerify,
 * traceRiskVerify and an inner traceLoginError, which turn SDK events into tracker entries.
 * unInit() unregisters the five UI handlers and clears the network listener. Every method first
 * consults the shared m__m director and may hand the whole call to it instead of running its own
 * body.
 */
package com.rentezo.ui.custom

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.view.PermissionDialogUtils
import com.torvinor.module.passport.platform.IPassportABTestResponseListener
import com.torvinor.module.passport.platform.PassportPlatformModule
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.Porte
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.ILoginFlowErrorListener
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.network.INetworkProgressListener
import com.landaren.platform.account.sdk.network.NetworkProgress
import com.landaren.platform.account.sdk.ui.IPorteCustomModule
import com.landaren.platform.account.sdk.ui.IPorteGeeVerifyEventListener
import com.landaren.platform.account.sdk.ui.IPorteRiskEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomDialogType
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import org.json.JSONObject

class PorteCustomModule : IPorteCustomModule{

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun init() {
        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                return
            }
        }

        PorteCustomUIHelper.setLoginRealNameEnable(true)

        PassportPlatformModule.taptapInit()

        PorteAccountManager.setAccountNumberLimit(50)

        // The safe call means no AB-test listener is registered when passportPlatform() returns
        // null; both callbacks only write a log line.
        MDKInternal.passportPlatform()?.registerABTestResponseListener(object :
            IPassportABTestResponseListener {
            override fun onOpen() {
                Log.i("Combo.PorteCustomModule", "reopen callback")
            }

            override fun onClose() {
                Log.i("Combo.PorteCustomModule", "redirect callback")
            }
        })

        PorteCustomUIHelper.registerWebHandler(PorteWebHandler)

        PorteCustomUIHelper.registerToastHandler(ToastHandler)

        // risk, protect-ban and camera dialogs
        PorteCustomUIHelper.registerDialogHandler(PorteCustomModuleInitClosure4(this))

        // gt confirm event
        Porte.registerGeeVerifyEventListener(object : IPorteGeeVerifyEventListener {

            override fun onSuccess(actionType: String, duration: String) {
                traceGeeVerify(actionType, ManMachineVerify.RESULT_SUCCESS, duration)
            }

            override fun onFailed(actionType: String, duration: String) {
                traceGeeVerify(actionType, ManMachineVerify.RESULT_FAIL, duration)
            }

            override fun onCancel(actionType: String, duration: String) {
                traceGeeVerify(actionType, ManMachineVerify.RESULT_CANCEL, duration)
            }

        })

        Porte.registerLoginFlowErrorListener(object : ILoginFlowErrorListener {
            override fun onFailed(code: Int, msg: String) {
                // Keeps the leading STAGE_POS decimal digits of the code as a stage prefix. For
                // example, if STAGE_POS were 3, code 102005 would become "102" and then 102.
                val pkgCode = code.toString().substring(0, ILoginFlowErrorListener.STAGE_POS).toInt()
                // Only the 102 and 103 prefixes produce a toast showing the bracketed full code,
                // such as "[102005]", and a failure trace; all other codes are ignored here.
                if (pkgCode == 102 || pkgCode == 103) {
                    val showMsg = "[$code]"
                    ReplaceableUIManager.showToast(showMsg)
                    traceLoginError(code)
                }
            }

            // Records the current login type as source and the error code as a string result, then
            // sends a read-only copy of the map under BFT_STEP_LOGIN_FAIL.
            fun traceLoginError(code: Int) {
                val loginType = PorteInfo.obtainLoginType()
                val params = mutableMapOf<String, Any?>().apply {
                    put("source", loginType)
                    put("result", code.toString())
                }
                MDKInternalTracker.track(MDKInternalTracker.BFT_STEP_LOGIN_FAIL, params.toMap())
            }
        })

        // Every risk callback traces with risk type 4 and differs only in the action number.
        PorteCustomUIHelper.registerRiskEventListener(object : IPorteRiskEventListener {

            override fun openView() {
                traceRiskVerify(4/*risk type*/, 18/* show webView */)
            }

            override fun closeView() {
                traceRiskVerify(4/*risk type*/, 19/* close webView */)
            }

            override fun onSuccess() {
                traceRiskVerify(4/*risk type*/, 21/* success */)
            }

            override fun onFailed() {
                traceRiskVerify(4/*risk type*/, 20/* failed */)
            }
        })

        PorteCustomUIHelper.registerRealNameViewHandler(PorteCustomModuleInitClosure7)

        PorteCustomUIHelper.registerReactivateViewHandler(PorteCustomModuleInitClosure8)

        // A fresh listener object is installed on each init; unInit removes it with cleanListener.
        NetworkProgress.setListener(PorteCustomModuleInitClosure9())
    }

    /**
     * Mirrors init for the UI handlers and the network listener; it makes no unregister call for
     * the Gee, login-error, risk or AB-test listeners.
     */
    override fun unInit() {
        m__m?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                return
            }
        }

        PorteCustomUIHelper.unRegisterDialogHandler()
        PorteCustomUIHelper.unRegisterWebHandler()
        PorteCustomUIHelper.unRegisterToastHandler()
        PorteCustomUIHelper.unRegisterRealNameViewHandler()
        PorteCustomUIHelper.unRegisterReactivateViewHandler()
        NetworkProgress.cleanListener()
    }

    /**
     * Called only from the Gee listener above, with all three values passed as strings and logged
     * under GEE_VERIFY_RESULT.
     */
    private fun traceGeeVerify(actionType: String, result: String, duration: String) {
        m__m?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, actionType, result, duration)
                return
            }
        }

        val params = HashMap<String, String>()
        params["result"] = result
        params["action_type"] = actionType
        params["duration"] = duration
        FrameworkTracker.log(FrameworkTracker.GEE_VERIFY_RESULT, params)
    }

    /**
     * Public and called from the risk listener; riskType and action are passed to traceVerify as
     * given, alongside a source label.
     */
    fun traceRiskVerify(riskType: Int, action: Int) {
        m__m?.let {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, riskType, action)
                return
            }
        }

        var source = ""
        val loginType = PorteInfo.obtainLoginType()
        // Maps the login type to a label, so for example SMS_LOGIN gives "sms". Unmatched types
        // take the else branch and leave source at its initial value.
        when (loginType) {
            LoginType.PWD_LOGIN.type -> source = "pwd"
            LoginType.SMS_LOGIN.type -> source = "sms"
            LoginType.ONEKEY_LOGIN.type -> source = "oneKey"
            LoginType.TAP_LOGIN.type -> source = "taptap"
            LoginType.MYS_AUTH.type -> source = "auth"
            LoginType.QR_LOGIN.type -> source = "qr_code"
            else -> {}
        }
        val params = hashMapOf<String, Any>("source" to source)
        MDKInternalTracker.traceVerify(riskType, action, params)
    }

}
