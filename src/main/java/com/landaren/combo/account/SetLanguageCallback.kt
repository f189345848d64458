/*
 * Singleton completion handler that AccountModuleInitClosure passes to
 * MultiRegionManager.setLanguage. Its only logic is the runtimeDirector check at index 0; without
 * a redirect it receives the string and optional map and does nothing with them.
 */
package com.landaren.combo.account

import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal object SetLanguageCallback : (String, Map<String, String>?) -> Unit {
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    override fun invoke(p1: String, p2: Map<String, String>?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, p1, p2)
            return
        }
    }
}
