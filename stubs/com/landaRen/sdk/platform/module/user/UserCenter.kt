// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the SDK's user center
// switch. The stand-in runs no experiments, so refreshABTest has nothing to fetch.
package com.landaRen.sdk.platform.module.user

import com.torvinor.module.platform.data.SDKData

object UserCenter {

    /** Whether the combo server's init config enables the user center. */
    val ucEnable: Boolean
        @JvmName("ucEnable") get() = SDKData.instance.initData.enableUserCenter

    fun getUcEnable(): Boolean = ucEnable

    fun refreshABTest() {
    }
}
