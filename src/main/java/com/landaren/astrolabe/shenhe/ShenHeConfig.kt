/*
 * Holds the reporting settings, which are built through the mutable Builder because the
 * constructor is private. build() first clamps out-of-range Builder fields in place, logging each
 * change. It then copies them into the read-only properties and logs the result. Fields that
 * configCheck does not look at, such as signature, reportUrl and expiredStrategy, pass through
 * unchanged.
 */
package com.landaren.astrolabe.shenhe

import android.text.TextUtils
import com.landaren.astrolabe.log.log
import java.util.concurrent.TimeUnit

class ShenHeConfig private constructor(
    builder: Builder
) {
    /**
     * 业务所在地区标志
     */
    val area:String = builder.area

    /**
     * 签名策略
     */
    val signature:Signature = builder.signature

    /**
     * 上报地址
     */
    val reportUrl: String = builder.reportUrl

    /**
     * 心跳间隔，毫秒
     */
    val timeInterval: Long = builder.timeInterval

    /**
     * 内存缓存最大条数，上报最大长度
     */
    val memoryCacheSize: Int = builder.memoryCacheSize

    /**
     * 数据库最大条数
     */
    val dbMaxCount: Int = builder.dbMaxCount

    /**
     * 单次上报最大条数
     */
    val reportSize: Int = builder.reportSize

    /**
     * 过期策略
     */
    val expiredStrategy: ExpiredStrategy = builder.expiredStrategy

    /**
     * 过期时间，key：间隔，value：间隔单位
     */
    val expiredTime: Pair<Long, TimeUnit> = builder.expiredTime


    override fun toString(): String {
        return "ShenHeConfig(area='$area', signature=$signature, reportUrl='$reportUrl', timeInterval=$timeInterval, " +
                "memoryCacheSize=$memoryCacheSize, reportSize=$reportSize, dbMaxCount=$dbMaxCount, " +
                "expiredStrategy=$expiredStrategy, expiredTime=$expiredTime)"
    }

    /**
     * The defaults already satisfy every check in configCheck, except that reportUrl stays empty,
     * which makes ShenHe.init return null.
     */
    class Builder {
        var area:String = DEFAULT_AREA_CN
        var signature:Signature = Signature.HMACSHA1
        var reportUrl: String = ""
        var timeInterval: Long = DEFAULT_MIN_TIME_INTERVAL
        var memoryCacheSize: Int = DEFAULT_MIN_MEMORY_CACHE_SIZE
        var reportSize: Int = DEFAULT_MIN_REPORT_COUNT
        var dbMaxCount: Int = DEFAULT_MAX_DB_COUNT
        var expiredStrategy: ExpiredStrategy = ExpiredStrategy.NONE
        var expiredTime: Pair<Long, TimeUnit> = DEFAULT_EXPIRED_TIME

        fun build(): ShenHeConfig {
            val config = configCheck(this)
            log.i(TAG, config.toString())
            return config
        }

        /**
         * Modifies the passed Builder itself, so its fields hold the corrected values after
         * build().
         */
        private fun configCheck(config:Builder):ShenHeConfig {
            // If any check throws, the error is logged and the config is still built from the
            // Builder, with only the corrections made up to that point.
            kotlin.runCatching {
                // Only the two known area codes are accepted; any other value falls back to the CN
                // code.
                if (!TextUtils.equals(config.area, DEFAULT_AREA_CN) && !TextUtils.equals(config.area, DEFAULT_AREA_OS)) {
                    log.w(TAG, "configCheck warning, config.area = ${config.area}, revert to $DEFAULT_AREA_CN")
                    config.area = DEFAULT_AREA_CN
                }

                // Clamped to 3000..10000 ms; for example, 500 becomes 3000 and 20000 becomes
                // 10000.
                if (config.timeInterval < DEFAULT_MIN_TIME_INTERVAL || config.timeInterval > DEFAULT_MAX_TIME_INTERVAL) {
                    val intervalValue = config.timeInterval.coerceIn(DEFAULT_MIN_TIME_INTERVAL, DEFAULT_MAX_TIME_INTERVAL)
                    log.w(TAG, "configCheck warning, config.timeInterval = ${config.timeInterval}, revert to ${intervalValue}")
                    config.timeInterval = intervalValue
                }

                // Kept within 30..100, which is the upper bound that reportSize is checked against
                // next.
                if (config.memoryCacheSize < DEFAULT_MIN_MEMORY_CACHE_SIZE || config.memoryCacheSize > DEFAULT_MAX_MEMORY_CACHE_SIZE) {
                    val value = config.memoryCacheSize.coerceIn(DEFAULT_MIN_MEMORY_CACHE_SIZE, DEFAULT_MAX_MEMORY_CACHE_SIZE)
                    log.w(TAG, "configCheck warning, config.memoryCacheSize = ${config.memoryCacheSize}, revert to ${value}")
                    config.memoryCacheSize = value
                }

                if (config.dbMaxCount < DEFAULT_MIN_DB_COUNT || config.dbMaxCount > DEFAULT_MAX_DB_COUNT) {
                    val value = config.dbMaxCount.coerceIn(DEFAULT_MIN_DB_COUNT, DEFAULT_MAX_DB_COUNT)
                    log.w(TAG, "configCheck warning, config.dbMaxCount = ${config.dbMaxCount}, revert to $value")
                    config.dbMaxCount = value
                }

                // Must run after the memoryCacheSize check, which guarantees at least 30, so the
                // range 10..memoryCacheSize is never empty and coerceIn cannot throw. For example,
                // memoryCacheSize 50 with reportSize 80 gives 50, and reportSize 5 gives 10.
                if (config.reportSize < DEFAULT_MIN_REPORT_COUNT || config.reportSize > config.memoryCacheSize) {
                    val value = config.reportSize.coerceIn(DEFAULT_MIN_REPORT_COUNT, config.memoryCacheSize)
                    log.w(TAG, "configCheck warning, config.reportSize = ${config.reportSize}, revert to $value")
                    config.reportSize = value
                }

                // Both sides are compared in milliseconds, so their units may differ. For example,
                // 30 minutes is 1,800,000 ms, which is below 3,600,000 ms, so it becomes one hour.
                // There is no upper limit, and TimeUnit.toMillis saturates at Long.MAX_VALUE
                // instead of overflowing.
                if (config.expiredTime.second.toMillis(config.expiredTime.first) < DEFAULT_MIN_EXPIRED_TIME.second.toMillis(DEFAULT_MIN_EXPIRED_TIME.first)) {
                    val value = DEFAULT_MIN_EXPIRED_TIME
                    log.w(TAG, "configCheck warning, config.expiredTime = ${config.expiredTime.second.toMillis(config.expiredTime.first)}, revert to ${value.second.toMillis(value.first)}")
                    config.expiredTime = value
                }
            }.onFailure {
                log.e(TAG, "configCheck failed", it)
            }

            return ShenHeConfig(config)
        }
    }

    companion object {
        private const val TAG = "ShenHeConfig"

        private const val DEFAULT_AREA_CN = "cn"

        private const val DEFAULT_AREA_OS = "os"

        //最短心跳间隔
        private const val DEFAULT_MIN_TIME_INTERVAL = 3000L

        //最长心跳间隔
        private const val DEFAULT_MAX_TIME_INTERVAL = 10000L

        //最小内存缓存
        private const val DEFAULT_MIN_MEMORY_CACHE_SIZE = 30

        //最大内存缓存
        private const val DEFAULT_MAX_MEMORY_CACHE_SIZE = 100

        //最小单次上报条数
        private const val DEFAULT_MIN_REPORT_COUNT = 10

        //最小数据库条数
        private const val DEFAULT_MIN_DB_COUNT = 100

        //最大数据库条数
        private const val DEFAULT_MAX_DB_COUNT = 2000

        //默认最短过期时间
        private val DEFAULT_MIN_EXPIRED_TIME = Pair(1L, TimeUnit.HOURS)

        //默认过期时间
        private val DEFAULT_EXPIRED_TIME = Pair(7L, TimeUnit.DAYS)
    }
}
