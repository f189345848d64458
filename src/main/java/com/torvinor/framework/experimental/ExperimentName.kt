/*
 * Holds experiment-name constants used as keys in the A/B test JSON.
 */
package com.torvinor.framework.experimental

/**
 * 注册ABTest分组名称
 */
object ExperimentName {
    const val PASSPORT_WEB_V2 = "passportWebV2"
}
