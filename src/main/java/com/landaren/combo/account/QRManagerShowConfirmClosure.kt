/*
 * Adapts a confirm action into an activity-like listener, so a back press on the confirm UI
 * reaches the action's onBackPressed unless the m__m check at index 0 redirects it first.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.CommonUIManager
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class QRManagerShowConfirmClosure(private val action: CommonUIManager.IConfirmAction) : DefaultActivityLikeListener() {
    override fun onBackPressed() {
        m__m?.takeIf { it.isRedirect(0) }?.let { it.invocationDispatch(0, this, *ArrayHelper.EMPTY); return }
        action.onBackPressed()
    }

    companion object {
        // Hotfix hook, assigned by the patch runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
