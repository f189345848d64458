// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the SDK's link to the
// passport layer Porte.
package com.landaRen.sdk.platform.module.passport

import com.landaren.platform.account.sdk.PorteInfo

object PassportBridge {

    /** The passport app id that Porte was set up with. */
    val appId: String
        get() = PorteInfo.appId
}
