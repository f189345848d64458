package com.landaren.platform.account.sdk.config

/**
 * 机型校验结果
 */
data class ManufacturerCheckResult(
    val inBlackList: Boolean,
    val timeout: Int
)
