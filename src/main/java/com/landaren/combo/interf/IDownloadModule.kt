/*
 * Declares the download module's contract: task creation, pausing, restarting and deletion, notice
 * text and visibility, cellular and notification permission, progress updates and a live mode.
 * Almost every call takes one nullable string, so implementations must parse it and handle null.
 * The InvokeName constants give string keys named after these operations for string-based
 * dispatch.
 */
package com.landaren.combo.interf

interface IDownloadModule : IComboModuleInterfaceRoot {

    fun enable(params: String?)

    fun setMaxConcurrentCount(params: String?)

    fun createDownloadTasks(params: String?)

    fun pauseDownloadTasks(params: String?)

    /**
     * The all-task variants take no argument, unlike the per-task calls that take params.
     */
    fun pauseAllDownloadTask()

    fun deleteDownloadTasks(params: String?)

    fun setFinishNoticeContent(params: String?)

    fun setDownloadingNoticeContent(params: String?)

    fun updateProgress(params: String?)

    fun restartDownloadTasks(params: String?)

    fun restartAllDownloadTask()

    /**
     * The only getter here; it returns all unfinished tasks as one string whose format is up to
     * the implementation.
     */
    fun getUnfinishedTasks(): String

    fun allowCellularDownload(params: String?)

    fun allowNotification(params: String?)

    fun showDownloadStartNotice(params: String?)

    fun showDownloadFinishNotice(params: String?)

    fun startLive(params: String?)

    /**
     * Takes no argument, unlike startLive.
     */
    fun stopLive()

    /**
     * Keys are plain strings. Nothing in this interface binds a key to a method, so whoever
     * dispatches them must keep the pairing in step when a method is added or renamed.
     */
    object InvokeName {
        const val CREATE_DOWNLOAD_TASKS = "create_download_tasks"
        const val PAUSE_DOWNLOAD_TASKS = "pause_download_tasks"
        const val PAUSE_ALL_DOWNLOAD_TASK = "pause_all_download_task"
        const val DELETE_DOWNLOAD_TASKS = "delete_download_tasks"
        const val RESTART_DOWNLOAD_TASKS = "restart_download_tasks"
        const val RESTART_ALL_DOWNLOAD_TASK = "restart_all_download_task"
        const val SET_MAX_CONCURRENT_COUNT = "set_max_concurrent_count"
        const val SET_NOTIFICATION_DOWNLOAD_CONTENT = "set_notification_download_content"
        const val SET_NOTIFICATION_CONTENT = "set_notification_content"
        const val UPDATE_PROGRESS = "update_progress"
        const val ALLOW_NOTIFICATION = "allow_notification"
        const val ALLOW_CELLULAR_DOWNLOAD = "allow_cellular_download"
        const val SHOW_DOWNLOAD_FINISH_NOTICE = "show_download_finish_notice"
        const val SHOW_START_DOWNLOAD_NOTICE = "show_start_download_notice"
        const val ENABLE = "enable"
        const val GET_UNFINISHED_DOWNLOAD_TASKS = "get_unfinished_download_tasks"
        const val START_LIVE = "start_live"
        const val STOP_LIVE = "stop_live"
    }
}
