/*
 * Starts a one-key phone-number lookup when local phone login is enabled, and sends a failure
 * trace when that lookup fails. invoke first offers the call to the RuntimeDirector in m__m. It
 * then checks the config flag and the special-device test, and only after both pass asks the
 * passport platform for the phone.
 */
package com.rentezo.ui.custom

import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.login.localphone.LocalPhoneConstants
import com.landaRen.sdk.platform.module.login.localphone.LocalPhoneLoginManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.StringUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.bean.OneKeyLoginInfo
import com.landaren.platform.account.sdk.callback.IOneKeyLoginGetPhoneCallback

object LocalPhoneLoginAction : () -> Unit {
    override fun invoke() {
        val director = m__m
        // When m__m is set and reports a redirect for index 0, the whole call goes to
        // invocationDispatch and none of the checks below run.
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        if (!MDKConfig.getInstance().initConfig.isLocalPhoneLoginOpen) return
        if (LocalPhoneLoginManager.isSpecialDevice()) return
        // Read once, so the same value goes to oneKeyLoginGetPhone and into the failure trace's op
        // field.
        val localPhoneTimeout = LocalPhoneLoginManager.getLocalPhoneTimeout()
        // If passportPlatform() returns null, the safe call skips the lookup and no trace is sent.
        MDKInternal.passportPlatform()?.oneKeyLoginGetPhone(object :
            IOneKeyLoginGetPhoneCallback {
            private val m__m: RuntimeDirector? = null

            override fun onSuccess(phoneInfo: OneKeyLoginInfo) {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, phoneInfo)
                    return
                }
            }

            override fun onFailed(code: Int, msg: String) {
                val director = m__m
                if (director != null && director.isRedirect(1)) {
                    director.invocationDispatch(1, this, code, msg)
                    return
                }
                // For example, code 1001 with msg timeout gives the reason "code:1001 msg:timeout"
                // and the result "fail".
                HashMap<String, Any>().also {
                    it["op"] = localPhoneTimeout
                    it["source"] = LocalPhoneConstants.INIT
                    it["reason"] = StringUtils.safeFormat("code:%s msg:%s", code, msg)
                    it["result"] = "fail"
                    MDKInternalTracker.traceOneKeyLogin(1, it)
                }
            }
        }, localPhoneTimeout)
    }

    @JvmField
    var m__m: RuntimeDirector? = null
}
