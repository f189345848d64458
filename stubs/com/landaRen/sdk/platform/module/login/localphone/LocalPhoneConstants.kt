// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the sources its one-key
// login traces name.
package com.landaRen.sdk.platform.module.login.localphone

object LocalPhoneConstants {
    /** The number pre-fetch run at init (LocalPhoneLoginAction). */
    const val INIT = "init"
}
