/*
 * Receives each user-center outcome as a type, optional code and message.
 */
package com.landaren.platform.account.sdk.usercenter

interface IUserCenterCallback {

    fun onResult(type: UserCenterCallbackType, code: Int?, msg: String?)

}
