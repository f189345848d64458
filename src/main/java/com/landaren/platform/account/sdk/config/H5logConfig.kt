package com.landaren.platform.account.sdk.config

/**
 * H5Log上报配置
 */
data class H5logConfig(
    //自定义url拼接白名单（只要包含其中的字符就可）
    val disabledUrlPaths: List<String>?,
    //下发状态码的不上报
    val disableStatusCode: List<Int>?,
    //是否认为禁用该方法
    val disabled: Boolean,
    //模块方法列表：例如passport-core.checkPhoneStatus
    val disabledModules: List<String>?
)
