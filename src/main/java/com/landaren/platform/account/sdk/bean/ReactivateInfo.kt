package com.landaren.platform.account.sdk.bean

import com.landaren.platform.account.sdk.entity.LoginEntity

/**
 * 重新入队需要保存的信息内容
 */
data class ReactivateInfo(
    var loginType: Int,
    var accountType: Int,
    var nickName: String?,
    var loginEntity: LoginEntity?
)
