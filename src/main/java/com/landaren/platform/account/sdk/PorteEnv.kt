package com.landaren.platform.account.sdk

/**
 * devops发布环境
 */
public enum class PorteEnv(public val type: Int) {
    /**
     * The name appears in the account preference file name, so renaming a value loses the data
     * saved under it.
     */
    PRODUCT(0), // 正式环境
    PRE(1), // 预发布环境
    UE(2), // 压测环境
    DEV(3), // 集成环境
    SANDBOX(4) // 摩点沙箱环境
}
