/*
 * Routes account-module invocations by method name. For "set_language" it processes the call, then
 * sends the new language to the internal notice module and to MultiRegionManager. Any other method
 * is processed with its existing invoke path. Before any of this, a RuntimeDirector set on the
 * companion can take over the whole call.
 */
package com.landaren.combo.account

import android.app.Application
import com.landaRen.support.utils.FontNameUtils
import com.landaren.combo.base.Invocation
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.language.MultiRegionManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class AccountModuleInitClosure(private val context : Application) : (Invocation) -> Unit{
    companion object {
        /**
         * Shared by all instances. When it is set and isRedirect(0) is true, invoke hands the
         * invocation to invocationDispatch with index 0 and skips its own logic.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun invoke(invocation: Invocation) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, invocation)
            return
        }
        // Only the method name picks the branch; params are passed through untouched.
        when (invocation.invokePath.methodName) {
            "set_language" -> {
                // The call is processed with its own params before the notice and region
                // updates, so that handler sees the language change first.
                invocation.process(invocation.newInvokePath())
                // If the notice module is absent, the null-conditional call skips this update. The
                // params reach it only after FontNameUtils.getInternalLangName converts them.
                ComboInternal.noticeInternal()?.setLanguage(
                    FontNameUtils.getInternalLangName(
                        invocation.invokePath.params
                    )
                )
                // Gets the raw params rather than the converted name, together with the
                // Application context and SetLanguageCallback as the completion handler.
                MultiRegionManager.setLanguage(
                    context,
                    invocation.invokePath.params,
                    SetLanguageCallback
                )
            }
            else -> {
                // Other calls reuse the current invoke path; only the set_language branch builds a
                // new one.
                invocation.process(invocation.invokePath)
            }
        }
    }
}
