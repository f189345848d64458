/*
 * Accepts a TapTap result code and login response and ignores both, returning Unit.
 */
package com.landaren.platform.account.sdk.login.tap

import com.landaren.platform.thirdparty.tap.TapTapResultCode
import com.taptap.sdk.LoginResponse

internal object PorteTapLoginManagerTapLoginCallbackClosure : (TapTapResultCode, LoginResponse?) -> Unit {
    override fun invoke(code: TapTapResultCode, response: LoginResponse?) = Unit
}
