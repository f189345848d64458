/*
 * Passes a web bind result string, which may be null, unchanged to an
 * IAccountModule.IResultCallback. The only exception is when m__m redirects index 0, in which case
 * the call goes to invocationDispatch instead.
 */
package com.landaren.combo.account

import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class MDKCNModuleVerifyEmailClosure(val callback: IAccountModule.IResultCallback) : WebBindCallback {

    override fun onResult(result: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, result)
            return
        }
        callback.onResult(result)
    }

    companion object {
        // Set by the hotfix runtime to redirect method calls to a patch.
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
