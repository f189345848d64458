/*
 * Constant feature keys in the form DrmManager.isGray takes as its key argument.
 */
package com.torvinor.framework.drm

object FeatureId {

    // 登录前要打一遍日志
    const val INIT_LOG_BEFORE_LOGIN = "initLogBeforeLogin"

    // 登录后要打一遍日志
    const val INIT_LOG_AFTER_LOGIN = "initLogAfterLogin"

    // Google支付2.0版本
    const val IS_GOOGLE_PAY_V2 = "isGooglePayV2"
}
