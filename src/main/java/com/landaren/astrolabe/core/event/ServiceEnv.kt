package com.landaren.astrolabe.core.event

/***
 * 上报服务环境
 *
 * DEV:    开发环境
 * PROD:   生产环境(国内)
 * OS_PROD:生产环境(海外)
 * */
enum class ServiceEnv(val value: Int) {
    /**
     * The numeric value, not the ordinal, is what identifies the environment.
     */
    DEV(1),
    PROD(2),
    OS_PROD(3)
}
