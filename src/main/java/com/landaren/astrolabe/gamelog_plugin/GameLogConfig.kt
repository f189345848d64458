/*
 * Holds the settings for game log collection, built by setting the public vars on the nested
 * Builder and then calling build(). The constructor reads each Builder value once into a read-only
 * property, so changing the Builder after build() does not alter a config that already exists.
 * GameLogPlugin keeps one config, turns it into a ShenHeConfig builder through
 * gameLogConfigChange, and reads engineType for each reported event.
 */
package com.landaren.astrolabe.gamelog_plugin

import java.util.concurrent.TimeUnit

/**
 * Private, so instances come only from Builder.build().
 */
class GameLogConfig private constructor(builder: Builder) {

    companion object {
        private const val TAG = "GameLogConfig"
    }

    /**
     * 引擎类型，默认为Unity
     */
    val engineType: EngineType = builder.engineType

    /**
     * 写入时间间隔
     */
    val timeInterval: Long = builder.timeInterval

    /**
     * 停留文件数量大小，默认为30
     */
    val memoryCacheSize: Int = builder.memoryCacheSize

    /**
     * 上报文件数量大小，默认为10
     */
    val reportSize: Int = builder.reportSize

    /**
     * 数据库存储最大量，默认为2000
     */
    val dbMaxCount: Int = builder.dbMaxCount

    /**
     * 数据过期策略，默认为NONE不过期
     */
    val expiredStrategy: GameLogExpiredStrategy = builder.expiredStrategy

    /**
     * 过期时长的时长，默认为7天
     */
    val expiredTime: Pair<Long, TimeUnit> = builder.expiredTime


    class Builder {
        var engineType: EngineType = EngineType.Unity
        var timeInterval: Long = 3000
        var memoryCacheSize: Int = 30
        var reportSize: Int = 10
        var dbMaxCount: Int = 2000
        var expiredStrategy: GameLogExpiredStrategy =
            GameLogExpiredStrategy.NONE
        /**
         * Expiry length as an amount plus a unit; the default is seven days.
         */
        var expiredTime: Pair<Long, TimeUnit> = 7L to TimeUnit.DAYS

        fun build(): GameLogConfig {
            return GameLogConfig(this)
        }

    }

    override fun toString(): String {
        return "GameLogConfig(engineType=$engineType, timeInterval=$timeInterval, memoryCacheSize=$memoryCacheSize, reportSize=$reportSize, expiredStrategy=$expiredStrategy, expiredTime=$expiredTime)"
    }

}
