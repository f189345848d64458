/*
 * Report tag values put under the "report_tag" key of monitoring maps.
 */
package com.landaren.astrolabe.shenhe

/**
 *   desc   : track info
 */

object ShenheTrackConstants {
    const val TAG_DB_COUNT_LIMIT = "db_count_limit"

    const val TAG_SHENHE_INIT = "shenhe_init"

    const val TAG_LOOPER_EXCEPTION = "shenhe_looper_exception"
}
