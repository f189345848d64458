/*
 * Lists the request stages, each with an integer code: login 0, verify 1.
 */
package com.landaren.platform.account.sdk.network

enum class RequestStage(
    val value: Int
) {
    /**
     * 登录状态
     */
    LOGIN(0),

    /**
     * 风险校验状态
     */
    VERIFY(1);
}
