package com.landaren.platform.account.sdk.callback

/**
 * Unlike other callbacks, the error code here is a nullable String.
 */
interface IRealPersonCallback {
    /**
     * 真人检测结果回调
     * @param result: 检测是否成功
     * @param code：服务返回的错误码（若捕获了性能错误则可能为空）
     * @param msg：服务返回或者性能错误信息的描述字符串
     */
    fun onFinish(result: Boolean, code: String?, msg: String?)
}
