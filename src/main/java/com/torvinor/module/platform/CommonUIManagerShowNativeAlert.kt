/*
 * Activity-like listener that hands back presses to the IAlertAction it wraps. The dialog's back
 * behaviour is therefore whatever that action does, such as closing "Common.AlertNative" in
 * CommonUIManagerShowDefaultNativeAlert.
 */
package com.torvinor.module.platform

import androidx.annotation.Keep
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class CommonUIManagerShowNativeAlert(val alterAction: CommonUIManager.IAlertAction) : DefaultActivityLikeListener() {

    /*< hotfix-annotation >*/
    companion object {
        @Keep @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    /**
     * com.landaren.combo.plugin.ui.DefaultActivityLikeListener
     */
    override fun onBackPressed() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect(0) == true) {
            // Index 0 is this class's only redirect slot.
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        alterAction.onBackPressed()
    }
}
