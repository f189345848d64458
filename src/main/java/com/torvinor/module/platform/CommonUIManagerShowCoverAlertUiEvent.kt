/*
 * Launches AlertActivity as a BaseActivityComboUIEvent whose lifecycle presenter is a
 * CommonPresenter for the same interfaceId. Every override first checks the shared companion
 * runtimeDirector. If it is set and isRedirect answers true for that method's index (0 presenter,
 * 1 show, 2 closeActivity), invocationDispatch takes the call and the local body is skipped.
 * Otherwise show starts the activity from whatever ComboApplication reports as current, and
 * closeActivity finishes the activity passed in.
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

class CommonUIManagerShowCoverAlertUiEvent(interfaceId: String) : BaseActivityComboUIEvent<CommonPresenter>(interfaceId) {

    /*< hotfix-annotation >*/
    companion object {
        @Keep @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun getLifecyclePresenter(): CommonPresenter {
        // Read once into a local so the null check and the dispatch use the same value.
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
        // If no activity is current, show does nothing and raises no error.
        val currentActivity = ComboApplication.getCurrentActivity() ?: return
        val intent = Intent(currentActivity, AlertActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(
            currentActivity,
            intent
        )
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
