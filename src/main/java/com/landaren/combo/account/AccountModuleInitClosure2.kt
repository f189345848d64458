/*
 * Logout listener that stops AntiIndulgenceManager and then FatigueRemindManager when
 * ComboLoginManager reports a logout. If the companion RuntimeDirector redirects index 0, a
 * dispatch with no arguments runs instead.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class AccountModuleInitClosure2 : ComboLoginManager.IComboLogoutCallback {
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun onLogout() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        AntiIndulgenceManager.instance.stop()
        FatigueRemindManager.stop()
    }
}
