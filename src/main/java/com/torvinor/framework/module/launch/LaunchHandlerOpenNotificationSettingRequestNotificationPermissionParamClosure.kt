/*
 * Permission-result callback whose success and failure handlers do nothing themselves. Each
 * handler only forwards to the runtime hook when one is installed and redirects that handler's
 * slot.
 */
package com.torvinor.framework.module.launch

import com.landaren.combo.PermissionWithTips
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class LaunchHandlerOpenNotificationSettingRequestNotificationPermissionParamClosure :
    PermissionWithTips.RequestPermissionResultCallback {
    override fun onSuccess() {
        // do nothing.
        val m = m__m
        if (m != null && m.isRedirect(0)) {
            m.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
    }

    override fun onFailure() {
        // do nothing.
        val m = m__m
        // Slot 1 differs from onSuccess's slot 0, so a patch can replace each handler separately.
        if (m != null && m.isRedirect(1)) {
            m.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null //runtime hotfix hook
    }
}
