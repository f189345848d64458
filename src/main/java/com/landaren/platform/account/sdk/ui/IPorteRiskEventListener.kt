package com.landaren.platform.account.sdk.ui

/**
 * Receives risk-verification view and result events.
 */
interface IPorteRiskEventListener {

    // 风控验证弹出验证框
    fun openView()

    // 关闭验证框
    fun closeView()

    // 验证成功
    fun onSuccess()

    // 验证失败
    fun onFailed()
}
