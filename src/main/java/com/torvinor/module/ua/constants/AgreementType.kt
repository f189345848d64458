package com.torvinor.module.ua.constants

/**
 * 代表协议类型的常量
 */

object AgreementType {
    /**
     * Values are matched in UADomain.getAgreementUrl; any type not mapped there falls back to the
     * user agreement URL.
     */
    const val USER_AGREEMENT = 1 // 用户协议
    const val PRIVATE_AGREEMENT = 2 // 隐私政策
    const val MARKETING_AGREEMENT = 3 // 营销协议
    const val MINORS_AGREEMENT = 4 // 未成年保护协议
    const val THIRD_PRIVACY = 5 // 第三方隐私协议
}
