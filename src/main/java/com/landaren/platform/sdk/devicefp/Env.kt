/*
 * Eight deployment environments; NetEngine mutes HTTP logging for RELEASE and RELEASE_OS.
 */
package com.landaren.platform.sdk.devicefp

/**
 * 环境类
 */
enum class Env {
    DEV,
    PTS,
    PRE,
    RELEASE,
    DEV_OS,
    PTS_OS,
    PRE_OS,
    RELEASE_OS
}
