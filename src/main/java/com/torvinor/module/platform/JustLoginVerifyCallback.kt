/*
 * Handles the reply to the comboLogin verify request that PlatformHandlerJustLoginVerifyClosure
 * sends. A non-null entity is stored as the SDK's user data. It is then turned into a map,
 * together with any extra params from the closure's listener, and that map is kept on the
 * closure's handler. Finally it is reported to CallbackManager with code 0. A failure or a null
 * body is reported instead with code -101.
 */
package com.torvinor.module.platform

import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.common.ComboResponseCallback

/**
 * 登陆验证回调。<br></br>
 * 回调的onSuccess()表明已经登陆成功。<br></br>
 */
class JustLoginVerifyCallback(private val action: PlatformHandlerJustLoginVerifyClosure) : ComboResponseCallback<PlatformApiServer.LoginVerifyEntity>() {
    /**
     * Failure is reported through callLoginWithAccountResult, and a null body goes through
     * callLoginWithAccountResult as well.
     */
    override fun onFailure(errCode: Int, t: Throwable) {
        CallbackManager.instance.callLoginWithAccountResult(-101, "verify error,code:$errCode,msg:${t.message}")
    }

    override fun onSuccess(data: PlatformApiServer.LoginVerifyEntity?) {
        if (data == null) {
            CallbackManager.instance.callLoginWithAccountResult(
                    -101, "verify error,callback entity is null!")
            return
        }

        // The user data is stored before the result is reported, so it is already set when
        // callLoginWithAccountResult runs.
        SDKData.instance.userData = data.toUserData()

        with(action) {
            // paramsGetListener may be null, and then toMap receives null instead of extra params.
            handler.cloudLoginCallback = data.toMap(paramsGetListener?.addParams())

            CallbackManager.instance.callLoginWithAccountResult(
                0,
                "login success!!",
                handler.cloudLoginCallback
            )
        }
    }
}
