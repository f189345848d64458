package com.landaren.combo.info

/**
 * Combo 环境配置
 *
 */
data class EnvInfo(
    val env: Int,
    val appId: Int,
    val appKey: String
)
