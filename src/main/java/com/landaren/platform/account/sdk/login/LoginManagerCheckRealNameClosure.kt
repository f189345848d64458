/*
 * Handles the real-name check response. On success, a required real-name entry triggers onStart
 * and asks the custom UI handler to show the real-name view, with events routed through a
 * RealNameEventListener bound to that entry; otherwise the check passes at once. A non-success
 * response calls onError.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback
import com.landaren.platform.account.sdk.entity.LoginVerifyEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper

/**
 * 实名检查接口响应处理
 */
internal class LoginManagerCheckRealNameClosure(
    private val realNameCallback: ICheckRealNameCallback?,
    private val activity: Activity
) : (CommonResponse<LoginVerifyEntity>) -> Unit {
    override fun invoke(response: CommonResponse<LoginVerifyEntity>) {
        when {
            response.isSuccess -> {
                val entity = response.data?.realNameInfoEntity
                // A missing entity counts as not required.
                if (entity != null && entity.required) {
                    // 需要进行实名认证
                    realNameCallback?.onStart()
                    PorteCustomUIHelper.realNameViewHandler?.invoke(
                        activity,
                        null,
                        RealNameEventListener(realNameCallback, entity)
                    )
                } else {
                    // 不需要进行实名认证
                    realNameCallback?.onSuccess()
                }
            }

            else -> {
                // A null retCode or message falls back to -20010 and the generic network-error
                // text.
                realNameCallback?.onError(
                    response.retCode ?: -20010,
                    response.message ?: "网络异常，请检查网络环境后再试"
                )
            }
        }
    }
}
