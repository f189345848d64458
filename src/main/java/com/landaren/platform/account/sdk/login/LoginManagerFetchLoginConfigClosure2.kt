/*
 * A stateless singleton that, on a thrown login-config error, only reports the stack trace
 * locally; no caller action runs.
 */
package com.landaren.platform.account.sdk.login

/**
 * 登录相关配置接口错误处理
 */
internal object LoginManagerFetchLoginConfigClosure2 : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        LoginManager.localNetworkErrorReport("fetchLoginConfig", throwable.stackTraceToString())
    }
}
