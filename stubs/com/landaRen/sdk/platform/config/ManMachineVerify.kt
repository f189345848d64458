// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the results of a
// man-machine (captcha) check, as the SDK's traces name them.
package com.landaRen.sdk.platform.config

object ManMachineVerify {
    const val RESULT_SUCCESS = "success"
    const val RESULT_FAIL = "fail"
    const val RESULT_CANCEL = "cancel"
}
