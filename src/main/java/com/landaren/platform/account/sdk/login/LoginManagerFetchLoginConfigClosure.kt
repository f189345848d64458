/*
 * Handles the login-config response. On success, it picks the switch config that matches the
 * current app version, stores it through LoginConfigUtils, and later passes it to successAction.
 * On failure, it only logs a warning: successAction never runs and the stored config is left
 * unchanged.
 */
package com.landaren.platform.account.sdk.login

import android.os.Handler
import android.os.Looper
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.config.LoginConfigUtils
import com.landaren.platform.account.sdk.entity.SwitchConfig
import com.landaren.platform.account.sdk.entity.SwitchStatusEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.utils.PorteLogUtils

/**
 * 登录相关配置接口响应处理
 */
internal class LoginManagerFetchLoginConfigClosure(
    private val successAction: (SwitchConfig?) -> Unit,
) : (CommonResponse<SwitchStatusEntity>) -> Unit {
    override fun invoke(response: CommonResponse<SwitchStatusEntity>) {
        when {
            response.isSuccess -> {
                val data = response.data?.matchSwitchConfig(PorteInfo.appVersion)
                // Saved before the post, so the stored config is already updated when
                // successAction runs; a null match is passed to saveOrUpdate as it is.
                LoginConfigUtils.saveOrUpdate(data)
                // successAction runs on the main looper about 100 ms later, not within this call.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        successAction(data)
                    },
                    100L
                )
            }

            else -> {
                // 账号登录开关配置拉取失败
                PorteLogUtils.reportWarning(
                    "fetchSwitchConfig failed! code:${response.retCode} msg:${response.message}"
                )
            }
        }
    }
}
