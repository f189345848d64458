/*
 * Handles the buttons of the "Common.Confirm" dialog shown before logout. Every path closes that
 * dialog first. The left button and back press then cancel through callback; the right button
 * starts channelImpl.logout with wrapperCallback. The two callbacks are kept apart: one receives
 * cancellations and the other receives the real logout result.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.CommonUIManager
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

/**
 * Both callbacks may be null. A null callback makes cancellation silent, and wrapperCallback is
 * passed to channelImpl.logout as it is, null or not.
 */
internal class AccountModuleLogoutLogoutActionClosure(private val callback: IAccountModule.ILogoutCallback?, private val wrapperCallback: IAccountModule.ILogoutCallback?) :
    CommonUIManager.IConfirmAction {
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun onLeftButtonClick(data: JSONObject?, callback: INormalCallback?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, data, callback)
            return
        }
        // The data and INormalCallback parameters are unused. The constructor's callback is
        // reached through this because the parameter shadows it.
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        this.callback?.onCancel()
    }

    override fun onRightButtonClick(data: JSONObject?, callback: INormalCallback?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, data, callback)
            return
        }
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        // The outcome goes to wrapperCallback, not callback, so any extra handling the wrapper
        // adds runs on the real logout result.
        channelImpl.logout(wrapperCallback)
    }

    override fun onBackPressed() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        // Back press behaves exactly like the left button.
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        this.callback?.onCancel()
    }
}
