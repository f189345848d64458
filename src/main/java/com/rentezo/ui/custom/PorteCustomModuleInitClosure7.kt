/*
 * Opens the real-name flow through RealNameManager for the given login type, passing the listener
 * straight through. The activity argument is not used.
 */
package com.rentezo.ui.custom

import android.app.Activity
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener

object PorteCustomModuleInitClosure7 : Function3<Activity, LoginType?, IPorteRealNameEventListener, Unit> {
    override fun invoke(activity: Activity, loginType: LoginType?, eventListener: IPorteRealNameEventListener) {
        // An empty string and true are passed as fixed arguments.
        RealNameManager.getInstance().passportOpenRealName(loginType, "", true, eventListener)
    }
}
