/*
 * Opens the reactivation view through ReactivateManager with only the login type and listener. The
 * activity, account, area code, user type and bpInfo arguments are accepted but not forwarded.
 */
package com.rentezo.ui.custom

import android.app.Activity
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.ui.IPorteReactivateEventListener

object PorteCustomModuleInitClosure8 : Function7<Activity, LoginType, String?, String?, String?, String?, IPorteReactivateEventListener, Unit> {
    override fun invoke(activity: Activity, loginType: LoginType, account: String?, areaCode: String?, userType: String?, bpInfo: String?, eventListener: IPorteReactivateEventListener) {
        ReactivateManager.passportOpenReactivateView(loginType, eventListener)
    }
}
