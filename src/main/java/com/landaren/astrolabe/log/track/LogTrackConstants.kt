/*
 * Fixed string tags that name tracking events for the log plugin. Each tag is its own literal, so
 * renaming a constant leaves the emitted tag unchanged unless the string also changes.
 */
package com.landaren.astrolabe.log.track

object LogTrackConstants {
    const val LOG_BACK_INITED = "logback_inited"
    const val LOG_BACK_INITED_ERROR = "logback_inited_error"
    const val LOG_BACK_RETRIEVAL_ERROR = "logback_retrieval_error"
    const val LOG_BACK_SP_GET_UPLOAD_TASK = "logback_sp_get_upload_task"
    const val LOG_BACK_PACK_ERROR = "logback_pack_error"
    const val LOG_BACK_GET_TOKEN_ERROR = "logback_get_token_error"
    const val LOG_BACK_UPLOAD_START = "logback_upload_start"
    const val LOG_BACK_UPLOAD_SUCCESS = "logback_upload_success"
    const val LOG_BACK_UPLOAD_FAILURE = "logback_upload_failure"

    /**
     * These tags cover finer retrieval failures: the network, reading a file's last-modified time,
     * and sorting by that time.
     */
    const val LOG_BACK_RETRIEVAL_NETWORK_ERROR = "logback_retrieval_network_error"
    const val LOG_BACK_RETRIEVAL_GET_LAST_MODIFIED_ERROR =
        "logback_retrieval_get_last_modified_error"
    const val LOG_BACK_SORT_BY_MODIFIED_ERROR = "logback_sort_by_modified_error"


    /**
     * This pair has the log_ prefix instead of logback_ and covers the plain log setup.
     */
    const val LOG_INITED = "log_inited"
    const val LOG_INITED_ERROR = "log_inited_error"

    const val LOG_BACK_THREAD_POOL_ERROR = "logback_thread_pool_error"
}
