/*
 * Launches ConfirmActivity as a BaseActivityComboUIEvent, in the same way as the cover alert event
 * but with a different target activity. Each override consults the companion runtimeDirector
 * first, with indices 0, 1 and 2 for presenter creation, show and closeActivity. A true isRedirect
 * sends the call through invocationDispatch and skips the local code. Left alone,
 * getLifecyclePresenter builds a new CommonPresenter on every call, show launches from the current
 * activity, and closeActivity finishes its argument.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.content.Intent
import androidx.annotation.Keep
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.ConfirmActivity
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class CommonUIManagerShowCoverConfirmUiEvent(interfaceId: String) : BaseActivityComboUIEvent<CommonPresenter>(interfaceId) {

    /*< hotfix-annotation >*/
    companion object {
        @Keep @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun getLifecyclePresenter(): CommonPresenter {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect(0) == true) {
            // The dispatched value is cast with as, so a result that is not a CommonPresenter
            // throws ClassCastException.
            return runtimeDirector.invocationDispatch(
                0,
                this,
                *ArrayHelper.EMPTY
            ) as CommonPresenter
        }

        return CommonPresenter(interfaceId)
    }

    /**
     * com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
     */
    override fun show() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        // A null current activity skips the launch entirely.
        ComboApplication.getCurrentActivity()?.let { activity ->
            val intent = Intent(activity, ConfirmActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(
                activity,
                intent
            )
        }
    }

    /**
     * com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
     */
    override fun closeActivity(activity: Activity) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector.invocationDispatch(2, this, activity)
            return
        }
        activity.finish()
    }
}
