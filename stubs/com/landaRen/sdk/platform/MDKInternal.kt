// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): its view of the passport
// module of the combo SDK.
package com.landaRen.sdk.platform

import com.landaren.combo.framework.ComboInternal
import com.torvinor.module.passport.platform.IPassportPlatformModuleInternal

object MDKInternal {

    /** Whether the combo SDK's passport module is there and enabled. */
    fun isOpenPassport(): Boolean {
        return ComboInternal.passportPlatformInternal()?.isEnabled() == true
    }

    internal fun passportPlatform(): IPassportPlatformModuleInternal? {
        return ComboInternal.passportPlatformInternal() as? IPassportPlatformModuleInternal
    }
}
