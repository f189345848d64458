/*
 * Notified when a network request starts, with a stage, and when it stops.
 */
package com.landaren.platform.account.sdk.network

internal interface INetworkProgressListener {
    // 网络开始请求时调用
    fun onNetworkStart(stage: Int)

    // 网络请求结束时调用
    fun onNetworkStop()
}
