// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): its settings of the one-key
// (local phone) login: how long the carrier may take to give the phone's number, and whether this
// device is one the SDK leaves out of one-key login (none is known here).
package com.landaRen.sdk.platform.module.login.localphone

object LocalPhoneLoginManager {

    /** Seconds the carrier SDK may take to pre-fetch the number (the passport layer's default). */
    private const val LOCAL_PHONE_TIMEOUT = 4

    fun isSpecialDevice(): Boolean = false

    fun getLocalPhoneTimeout(): Int = LOCAL_PHONE_TIMEOUT
}
