/*
 * Copies a GameLogConfig's interval, cache, report, database and expiry settings into a new
 * ShenHeConfig.Builder, leaving out the engine type; the caller adds area and report URL before
 * build().
 */
package com.landaren.astrolabe.gamelog_plugin

import com.landaren.astrolabe.shenhe.ExpiredStrategy
import com.landaren.astrolabe.shenhe.ShenHeConfig

fun gameLogConfigChange(gameLogConfig: GameLogConfig): ShenHeConfig.Builder {
    return ShenHeConfig
        .Builder()
        .apply {
            timeInterval = gameLogConfig.timeInterval
            memoryCacheSize = gameLogConfig.memoryCacheSize
            reportSize = gameLogConfig.reportSize
            dbMaxCount = gameLogConfig.dbMaxCount
            expiredTime = gameLogConfig.expiredTime
            // Any value other than NONE maps to EXPIRED.
            expiredStrategy =
                if (gameLogConfig.expiredStrategy == GameLogExpiredStrategy.NONE) ExpiredStrategy.NONE else ExpiredStrategy.EXPIRED
        }
}
