/*
 * Key strings for the oaid, gaid, time zone and carrier parameters.
 */
package com.landaren.aerial.core.param

object PlatformSpecificParamKey {

    //oaid
    const val OAID = "oaid"

    const val GAID = "gaid"

    //时区
    const val TIME_ZONE = "tz"

    //运营商
    const val CARRIER  = "carrier"

}
