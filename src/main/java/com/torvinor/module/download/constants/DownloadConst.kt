/*
 * Defines string constants for the download module: operation names and notification names are all
 * built by prefixing BASE, while the map keys in Key carry no prefix.
 */
package com.torvinor.module.download.constants

object DownloadConst {
    /**
     * Shared prefix for every FuncName and NotifyFunction value; because these are compile-time
     * constant concatenations, changing it renames them all at once.
     */
    const val BASE = "download_"

    /**
     * Operation names, each BASE plus a snake_case suffix, e.g. CREATE_DOWNLOAD_TASKS is
     * "download_create_download_tasks".
     */
    object FuncName {
        const val SET_NOTIFICATION_CONTENT = BASE + "set_notification_content"
        const val CREATE_DOWNLOAD_TASKS = BASE + "create_download_tasks"
        const val PAUSE_ALL_DOWNLOAD_TASK = BASE + "pause_all_download_task"
        const val RESTART_ALL_DOWNLOAD_TASK = BASE + "restart_all_download_task"
        const val PAUSE_DOWNLOAD_TASKS = BASE + "pause_download_tasks"
        const val RESTART_DOWNLOAD_TASKS = BASE + "restart_download_tasks"
        const val DELETE_DOWNLOAD_TASKS = BASE + "delete_download_tasks"
        const val ENABLE = BASE + "enable"
        const val ALLOW_CELLULAR_DOWNLOAD = BASE + "allow_cellular_download"
        const val GET_UNFINISHED_DOWNLOAD_TASKS = BASE + "get_unfinished_download_tasks"
        const val SET_NOTIFICATION_DOWNLOAD_CONTENT = BASE + "set_notification_download_content"
        const val SET_MAX_CONCURRENT_COUNT = BASE + "set_max_concurrent_count"
        const val ALLOW_NOTIFICATION = BASE + "allow_notification"
        const val START_LIVE = BASE + "start_live"
        const val STOP_LIVE = BASE + "stop_live"
        const val UPDATE_PROGRESS = BASE + "update_progress"
        const val SHOW_START_DOWNLOAD_NOTICE = BASE + "show_start_download_notice"
        const val SHOW_DOWNLOAD_FINISH_NOTICE = BASE + "show_download_finish_notice"
    }

    /**
     * Notification names, each BASE plus a "notify_download_" part, so OVER is
     * "download_notify_download_over".
     */
    object NotifyFunction {
        const val STATE_CHANGE = BASE + "notify_download_state_change"
        const val OVER = BASE + "notify_download_over"
        const val ALL_PROGRESS = BASE + "notify_download_all_progress"
    }

    object Key {
        const val IDENTIFIER = "identifier"
        const val URL = "url"
        const val PATH = "path"
        /**
         * The constant name differs from its value, which matches the totalFileSize field of
         * OverEntity.
         */
        const val SIZE = "totalFileSize"
        const val NOTIFICATION_TITLE = "notification_title"
        const val NOTIFICATION_CONTENT = "notification_content"
        const val NOTIFICATION_PROGRESS = "notification_progress"
    }
}
