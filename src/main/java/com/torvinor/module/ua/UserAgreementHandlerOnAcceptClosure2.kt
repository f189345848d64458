/*
 * Logs the outcome of the 'operateAgreement' request with ComboLog.d: the response object on
 * success and the error code on failure. Each method first offers the call to m__m, index 0 for
 * onSuccess and 1 for onFailure, and skips its logging when that call is redirected.
 */
package com.torvinor.module.ua

import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class UserAgreementHandlerOnAcceptClosure2 : ComboResponseCallback<Any>() {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onSuccess(response: Any?) {
        m__m?.takeIf { it.isRedirect(0) }?.let {
            it.invocationDispatch(
                    0,
                    this,
                    response
            )
            return
        }
        ComboLog.d("Result of requesting api 'operateAgreement': $response")
    }

    override fun onFailure(errCode: Int, t: Throwable) {
        m__m?.takeIf { it.isRedirect(1) }?.let {
            it.invocationDispatch(
                    1,
                    this,
                    errCode,
                    t
            )
            return
        }
        ComboLog.d("Result of requesting api 'operateAgreement': $errCode")
    }
}
