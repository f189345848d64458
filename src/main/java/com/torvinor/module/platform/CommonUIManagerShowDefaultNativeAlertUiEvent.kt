/*
 * Launches AlertActivity for the native alert as a BaseActivityComboUIEvent with a
 * CommonPresenter. Unlike the cover alert event, show tags the intent with an ALTER_CLASS extra of
 * "Common.AlertNative", the same name CommonUIManagerShowDefaultNativeAlert closes. It also adds
 * FLAG_ACTIVITY_CLEAR_TOP to NEW_TASK. As in the other event classes, runtimeDirector is checked
 * first in each override, with index 0 for the presenter, 1 for show and 2 for closeActivity.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.content.Intent
import androidx.annotation.Keep
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.AlertActivity
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class CommonUIManagerShowDefaultNativeAlertUiEvent(interfaceId: String) : BaseActivityComboUIEvent<CommonPresenter>(interfaceId) {

    /*< hotfix-annotation >*/
    companion object {
        @Keep @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun getLifecyclePresenter(): CommonPresenter {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect(0) == true) {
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
        // Launches nothing when there is no current activity.
        ComboApplication.getCurrentActivity()?.let {
            // With CLEAR_TOP, an AlertActivity already in the task has the activities above it
            // removed rather than a second copy being stacked on top.
            startActivity(
                it,
                Intent(
                    it,
                    AlertActivity::class.java
                ).putExtra(
                    "ALTER_CLASS",
                    "Common.AlertNative"
                ).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                )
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
