/*
 * Turns the game's requests, passed as JSON strings, into work for the Aria download library, and
 * sends task events back to the game through InvokeNotify. Each public method and property
 * accessor, apart from getInstance, first asks the RuntimeDirector in m__m whether its index is
 * redirected; if so, it hands over the call and returns, and otherwise the local body runs. Aria
 * starts lazily in downloader(), which registers taskListener, and that listener's callbacks feed
 * notifyStateChange, onComplete and notifyAllProgress. Shared state includes the cellular and
 * notification flags, the notice JSON objects, and startTimes keyed by identifier.
 * lastProgressTime throttles the progress reports. One instance is reached through getInstance.
 */
package com.torvinor.module.download

import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.core.download.DownloadReceiver
import com.arialyy.aria.core.download.DownloadTaskListener
import com.arialyy.aria.core.inf.IEntity
import com.arialyy.aria.core.task.DownloadTask
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.download.constants.DownloadConst
import com.torvinor.module.download.entity.OverEntity
import com.torvinor.module.download.entity.StateChangeEntity
import com.torvinor.module.download.utils.kibanaReport
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.language.MultiLangManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 管理前后台的切换
 */
class DownloadHandler private constructor() {

    /**
     * Holds the class-level m__m used by every instance method's redirect check, the report
     * interval and the singleton.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * 每一分钟上报一次进度
         */
        const val UPDATE_PROGRESS = 60000

        /**
         * The holder is built the first time it is accessed, and so is its DownloadHandler; the
         * holder's own m__m can redirect the getter at index 0.
         */
        private object DownloadHandlerHolder {
            @JvmField
            var m__m: RuntimeDirector? = null
            val holder: DownloadHandler = DownloadHandler()
                get() {
                    val localDelegate = m__m
                    return if (localDelegate != null && localDelegate.isRedirect(0)) {
                        localDelegate.invocationDispatch(0, this, ArrayHelper.EMPTY) as DownloadHandler
                    } else {
                        field
                    }
                }
        }

        /**
         * Starts as the holder's instance; the companion's m__m can redirect the getter at index 0
         * and the setter at index 1, and the setter lets callers replace the shared instance.
         */
        @get:JvmName("getHolderInstance")
        var instance: DownloadHandler = DownloadHandlerHolder.holder
            get() {
                val localDelegate = m__m
                return if (localDelegate != null && localDelegate.isRedirect(0)) {
                    localDelegate.invocationDispatch(0, this, ArrayHelper.EMPTY) as DownloadHandler
                } else {
                    field
                }
            }
            set(instance) {
                val localDelegate = m__m
                if (localDelegate != null && localDelegate.isRedirect(1)) {
                    localDelegate.invocationDispatch(1, this, instance)
                    return
                }
                field = instance
            }

        /**
         * Java callers get a static method; it returns instance through that property's getter, so
         * redirection applies.
         */
        @JvmStatic
        fun getInstance(): DownloadHandler = instance
    }

    /**
     * Wall-clock time in ms of the last progress report; 0 lets the next updateProgress report at
     * once, and stopLive resets it to 0.
     */
    private var lastProgressTime: Long = 0

    /**
     * The files are fetched by the Aria downloader; each task carries the game's identifier in its
     * extend field, and Aria keeps unfinished tasks in its own database across starts.
     */
    private var downloaderReady = false
    /**
     * Set by allowCellularDownload; while true, cellularBlocked returns false without asking the
     * system about the network.
     */
    private var allowCellular = true
    /**
     * Off by default; it gates both the total-progress update in notifyAllProgress and the finish
     * notice in onComplete.
     */
    private var allowNotification = false
    /**
     * Read by notifyAllProgress for title and content; it is replaced only when new text parses,
     * so a bad string keeps the previous value.
     */
    private var downloadingNotice = JSONObject()
    /**
     * Read by onComplete for the finish notice; a failed parse keeps the previous object.
     */
    private var finishNotice = JSONObject()
    /**
     * Maps identifier to creation time in ms; re-creating the same identifier overwrites it,
     * toOverEntity derives downloadTime from it, and onComplete removes it.
     */
    private val startTimes = HashMap<String, Long>()
    // Aria may call back without a task (a task it refused at creation, which
    // createDownloadTasks answers itself), so every task is taken as nullable.
    private val taskListener = object : DownloadTaskListener {
        override fun onWait(task: DownloadTask?) = stateChanged(task)
        override fun onPre(task: DownloadTask?) {}
        override fun onTaskPre(task: DownloadTask?) {}
        override fun onTaskResume(task: DownloadTask?) = stateChanged(task)
        override fun onTaskStart(task: DownloadTask?) = stateChanged(task)
        override fun onTaskStop(task: DownloadTask?) = stateChanged(task)
        override fun onTaskCancel(task: DownloadTask?) = stateChanged(task)
        // Failures carry error code -1 and the exception's message, or fixed text when the
        // exception or its message is null.
        override fun onTaskFail(task: DownloadTask?, e: Exception?) =
            stateChanged(task, -1, e?.message ?: "download failed")

        override fun onTaskComplete(task: DownloadTask?) {
            task?.entity?.let { onComplete(it) }
        }

        // Each running tick rebuilds progress for all unfinished tasks, not just this one, so how
        // often it fires sets how often the game hears.
        override fun onTaskRunning(task: DownloadTask?) = notifyAllProgress()
        override fun onNoSupportBreakPoint(task: DownloadTask?) {}

        // Events with no task or no entity are dropped silently.
        private fun stateChanged(task: DownloadTask?, errorCode: Int = 0, errorMessage: String = "") {
            task?.entity?.let { notifyStateChange(it, errorCode, errorMessage) }
        }
    }
    /**
     * Defaults to true; when false, onAppForward and the live, progress and notice methods log and
     * return early, and the getter and setter redirect at indexes 0 and 1.
     */
    var enable: Boolean = true
        /**
         * 是否使用自定义通知功能
         */
        get() {
            val localDelegate = m__m
            return if (localDelegate != null && localDelegate.isRedirect(0)) localDelegate.invocationDispatch(
                0,
                this,
                ArrayHelper.EMPTY
            ) as Boolean else field
        }
        set(enable) {
            val localDelegate = m__m
            if (localDelegate != null && localDelegate.isRedirect(1)) {
                localDelegate.invocationDispatch(1, this, enable)
                return
            }
            field = enable
        }
    /**
     * Written by onAppForward and onAppBackground; the redirect indexes are 2 and 3.
     */
    var isAppForeground: Boolean = true
        /**
         * 当前应用是否在前台运行
         */
        get() {
            val localDelegate = m__m
            return if (localDelegate != null && localDelegate.isRedirect(2)) localDelegate.invocationDispatch(
                2,
                this,
                ArrayHelper.EMPTY
            ) as Boolean else field
        }
        set(appForeground) {
            val localDelegate = m__m
            if (localDelegate != null && localDelegate.isRedirect(3)) {
                localDelegate.invocationDispatch(3, this, appForeground)
                return
            }
            field = appForeground
        }

    /**
     * Apart from the redirect this does nothing; Aria is started by downloader() on first use
     * instead.
     */
    fun init() {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(4)) {
            localDelegate.invocationDispatch(4, this, ArrayHelper.EMPTY)
            return
        }
    }

    /**
     * 应用从后台切换到前台
     */
    fun onAppForward() {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(5)) {
            localDelegate.invocationDispatch(5, this, ArrayHelper.EMPTY)
            return
        }
        // With enable off this returns before the foreground flag is set, so the flag keeps
        // whatever value it had.
        if (!enable) {
            ComboLog.i("enable--$enable,return")
            return
        }
        isAppForeground = true
        try {
            // Removes the LiveService.NOTICE_ID notification once the app is visible; any failure
            // is only logged, so the switch itself never throws.
            val notificationManager =
                ComboApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(LiveService.NOTICE_ID)
        } catch (e: Exception) {
            ComboLog.e("cancel notification error", e)
        }
    }

    /**
     * 应用从前台切换到后台
     */
    fun onAppBackground() {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(6)) {
            localDelegate.invocationDispatch(6, this, ArrayHelper.EMPTY)
            return
        }
        // Unlike onAppForward, this is not gated on enable.
        isAppForeground = false
    }

    /**
     * 创建下载任务
     */
    fun createDownloadTasks(paramsStr: String?) {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(7)) {
            localDelegate.invocationDispatch(7, this, paramsStr)
            return
        }
        // paramsStr: [{ "identifier":"", "url":"", "path":"" }]
        val tasks = try {
            // Text that does not parse as a JSON array is logged, and no task is created or
            // reported.
            JSONArray(paramsStr)
        } catch (e: JSONException) {
            ComboLog.e("create download tasks error", e)
            return
        }
        for (i in 0 until tasks.length()) {
            // Entries that are not objects are skipped without a report.
            val task = tasks.optJSONObject(i) ?: continue
            val identifier = task.optString(DownloadConst.Key.IDENTIFIER)
            val url = task.optString(DownloadConst.Key.URL)
            val path = task.optString(DownloadConst.Key.PATH)
            // The start time is stamped before Aria is asked, so downloadTime counts from the
            // game's request.
            startTimes[identifier] = System.currentTimeMillis()
            // The game names the path; its own folders need no storage permission.
            val target = downloader().load(url).setFilePath(path, true).ignoreCheckPermissions()
                .setExtendField(identifier)
            // A task waits unstarted while it may not use the mobile network.
            val taskId = if (cellularBlocked()) target.add() else target.create()
            // A negative id means Aria refused the task. No listener callback carries it, so it is
            // reported here as STATE_FAIL with error code -1 on the same STATE_CHANGE channel.
            if (taskId < 0) {
                val stateChange = StateChangeEntity()
                stateChange.state = IEntity.STATE_FAIL
                stateChange.identifier = identifier
                stateChange.url = url
                stateChange.path = path
                stateChange.errorCode = -1
                stateChange.errorMessage = "create download task failed"
                InvokeNotify.notify(DownloadConst.NotifyFunction.STATE_CHANGE, stateChange.toMap())
            }
        }
    }

    /**
     * 暂停所有下载任务
     */
    fun pauseAllDownloadTask() {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(8)) {
            localDelegate.invocationDispatch(8, this, ArrayHelper.EMPTY)
            return
        }
        // This stops every task Aria holds, not only those created in this session.
        downloader().stopAllTask()
    }

    /**
     * 重启（继续）所有下载任务
     */
    fun restartAllDownloadTask() {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(9)) {
            localDelegate.invocationDispatch(9, this, ArrayHelper.EMPTY)
            return
        }
        // While cellularBlocked holds, nothing resumes; the tasks stay paused until a later call
        // finds another network or permission.
        if (!cellularBlocked()) {
            // Each task is resumed as restartDownloadTasks does: Aria's resumeAllTask takes a
            // paused multi-part task for a new one and deletes the parts already fetched.
            downloader().allNotCompleteTask.orEmpty().forEach { downloader().load(it.id).ignoreCheckPermissions().resume() }
        }
    }

    /**
     * 暂停部分下载任务
     */
    fun pauseDownloadTasks(taskIdsStr: String?) {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(10)) {
            localDelegate.invocationDispatch(10, this, taskIdsStr)
            return
        }
        // Identifiers with no matching task are ignored; a bad JSON string means no task is
        // touched.
        findTasks(taskIdsStr).forEach { downloader().load(it.id).ignoreCheckPermissions().stop() }
    }

    /**
     * 重启（继续）部分下载任务
     */
    fun restartDownloadTasks(taskIdsStr: String?) {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(11)) {
            localDelegate.invocationDispatch(11, this, taskIdsStr)
            return
        }
        // Same cellular rule as restartAllDownloadTask: on a blocked mobile network the request is
        // dropped, not queued.
        if (!cellularBlocked()) {
            findTasks(taskIdsStr).forEach { downloader().load(it.id).ignoreCheckPermissions().resume() }
        }
    }

    /**
     * 删除部分下载任务
     */
    fun deleteDownloadTasks(taskIdsStr: String?) {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(12)) {
            localDelegate.invocationDispatch(12, this, taskIdsStr)
            return
        }
        // The record and the file on disk both go.
        findTasks(taskIdsStr).forEach { downloader().load(it.id).ignoreCheckPermissions().cancel(true) }
    }

    /**
     * 获取所有未完成的下载任务id
     */
    fun getUnfinishedTasks(): String {
        val localDelegate = m__m
        // The identifiers of the tasks not yet complete, as a JSON array.
        return if (localDelegate != null && localDelegate.isRedirect(13)) localDelegate.invocationDispatch(
            13,
            this,
            ArrayHelper.EMPTY
        ) as String else JSONArray(downloader().allNotCompleteTask.orEmpty().map { it.str }).toString()
    }

    /**
     * 设置最大下载并发数
     *
     * @param maxCount 最大下载并发数
     */
    fun setMaxConcurrentCount(maxCount: String?) {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(14)) {
            localDelegate.invocationDispatch(14, this, maxCount)
            return
        }
        // Text is trimmed, then parsed; for example " 4 " gives 4, while "0", "-2", "abc" or null
        // are rejected with a warning.
        val count = maxCount?.trim()?.toIntOrNull()
        if (count == null || count <= 0) {
            ComboLog.w("max concurrent count invalid: $maxCount")
            return
        }
        // Called for its side effect, so Aria.init has run before its config is changed.
        downloader()
        Aria.get(ComboApplication.getContext()).downloadConfig.setMaxTaskNum(count)
    }

    /**
     * 是否允许使用移动网络进行下载
     *
     * @param allow true表示允许,false表示不允许
     */
    fun allowCellularDownload(allow: String?) {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(15)) {
            localDelegate.invocationDispatch(15, this, allow)
            return
        }
        // parseBoolean gives true only for "true" in any case; null or any other text turns
        // cellular off.
        allowCellular = java.lang.Boolean.parseBoolean(allow)
        // Tasks are stopped only if the device is on mobile data right now; on other networks,
        // turning cellular off stops nothing here.
        if (cellularBlocked()) {
            downloader().stopAllTask()
        }
    }

    /**
     * 支持通知栏显示下载状态
     *
     * @param allow true表示允许,false表示不允许
     */
    fun allowNotification(allow: String?) {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(16)) {
            localDelegate.invocationDispatch(16, this, allow)
            return
        }
        // Same parseBoolean rule, so null or unknown text turns notifications off.
        allowNotification = java.lang.Boolean.parseBoolean(allow)
    }

    /**
     * 设置自定义的下载完成状态通知
     *
     * @param finishNoticeStr 下载完成状态通知的内容
     */
    fun setFinishNoticeContent(finishNoticeStr: String?) {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(17)) {
            localDelegate.invocationDispatch(17, this, finishNoticeStr)
            return
        }
        // finishNoticeStr: { "title":"", "content":"" }
        try {
            // On a parse failure the previous finish notice stays in use.
            finishNotice = JSONObject(finishNoticeStr)
        } catch (e: JSONException) {
            ComboLog.e("set finish notice error", e)
        }
    }

    /**
     * 设置自定义的下载中状态通知
     *
     * @param downloadingNoticeStr 下载中状态通知的内容
     */
    fun setDownloadingNoticeContent(downloadingNoticeStr: String?) {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(18)) {
            localDelegate.invocationDispatch(18, this, downloadingNoticeStr)
            return
        }
        // downloadingNoticeStr: { "title":"", "content":"" }
        try {
            // On a parse failure the previous downloading notice stays in use.
            downloadingNotice = JSONObject(downloadingNoticeStr)
        } catch (e: JSONException) {
            ComboLog.e("set downloading notice error", e)
        }
    }

    /**
     * 开启保活
     *
     * @param liveNoticeStr { "title":"", "content":"" }
     *                      title 保活进程 title 内容, content 保活进程 content 内容
     */
    fun startLive(liveNoticeStr: String?) {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(19)) {
            localDelegate.invocationDispatch(19, this, liveNoticeStr)
            return
        }
        if (!enable) {
            ComboLog.i("enable--$enable,return")
            return
        }
        // The localized text is kept only if the string fails to parse; once it parses, optString
        // replaces it even when the content key is absent.
        var title = ""
        var content = MultiLangManager.getString("combo_download_downloading")
        try {
            val jsonObject = JSONObject(liveNoticeStr)
            title = jsonObject.optString("title")
            try {
                content = jsonObject.optString("content")
            } catch (e: JSONException) {
                ComboLog.d("start live params empty", e)
            }
        } catch (e: JSONException) {
            ComboLog.d("start live params empty", e)
        }
        start(ComboApplication.getContext(), title, content)
        // The report is sent only after start has been called, and only when enable is on.
        kibanaReport("download_start_live")
    }

    /**
     * 结束保活
     */
    fun stopLive() {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(20)) {
            localDelegate.invocationDispatch(20, this, ArrayHelper.EMPTY)
            return
        }
        if (!enable) {
            ComboLog.i("enable--$enable,return")
            return
        }
        stop(ComboApplication.getContext())
        kibanaReport("download_stop_live")
        // Reset so that the first updateProgress of the next live session reports at once.
        lastProgressTime = 0
    }

    /**
     * 更新进度条
     *
     * @param progressStr { "title":"", "content":"", "progress":"" }
     */
    fun updateProgress(progressStr: String?) {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(21)) {
            localDelegate.invocationDispatch(21, this, progressStr)
            return
        }
        if (!enable) {
            ComboLog.i("enable--$enable,return")
            return
        }
        try {
            val jsonObject = JSONObject(progressStr)
            val title = jsonObject.optString("title")
            val content = jsonObject.optString("content")
            // optDouble yields NaN when progress is missing or not numeric, and that value is
            // passed on unchanged.
            val progress = jsonObject.optDouble("progress")
            updateServiceProgress(ComboApplication.getContext(), title, content, progress)
            // Example: a report at 100000 ms, then a call at 130000 gives 30000 < 60000 and no
            // report; a call at 160000 gives 60000, so it reports and restamps.
            if (System.currentTimeMillis() - lastProgressTime >= UPDATE_PROGRESS) {
                kibanaReport("download_update_progress")
                lastProgressTime = System.currentTimeMillis()
            }
        } catch (e: JSONException) {
            ComboLog.e("update progress error", e)
        }
    }

    /**
     * 显示下载开始的通知
     *
     * @param startDownloadNoticeStr { "content":"" }
     */
    fun showDownloadStartNotice(startDownloadNoticeStr: String?) {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(22)) {
            localDelegate.invocationDispatch(22, this, startDownloadNoticeStr)
            return
        }
        if (!enable) {
            ComboLog.i("enable--$enable,return")
            return
        }
        try {
            val jsonObject = JSONObject(startDownloadNoticeStr)
            val content = jsonObject.optString("content")
            // The game's content appears as a long toast rather than a notification; a parse
            // failure shows nothing.
            Toast.makeText(ComboApplication.getContext(), content, Toast.LENGTH_LONG).show()
        } catch (e: JSONException) {
            ComboLog.e("showDownloadStartNotice error", e)
        }
    }

    /**
     * 显示下载完成的通知
     *
     * @param finishStr { "title":"", "content":"" }
     */
    fun showDownloadFinishNotice(finishStr: String?) {
        val localDelegate = m__m
        if (localDelegate != null && localDelegate.isRedirect(23)) {
            localDelegate.invocationDispatch(23, this, finishStr)
            return
        }
        if (!enable) {
            ComboLog.i("enable--$enable,return")
            return
        }
        try {
            val jsonObject = JSONObject(finishStr)
            val title = jsonObject.optString("title")
            val content = jsonObject.optString("content")
            // Shown at once with the given text, independent of allowNotification and
            // finishNotice.
            showFinish(ComboApplication.getContext(), title, content)
        } catch (e: JSONException) {
            ComboLog.e("update progress error", e)
        }
    }

    /**
     * Aria is started on first use, with the handler's listener registered for every task event.
     */
    private fun downloader(): DownloadReceiver {
        // The first call initializes Aria and registers the listener once; later calls only return
        // a receiver bound to the same listener.
        if (!downloaderReady) {
            Aria.init(ComboApplication.getContext())
            Aria.download(taskListener).register()
            downloaderReady = true
        }
        return Aria.download(taskListener)
    }

    /**
     * The tasks whose identifiers taskIdsStr lists (a JSON array).
     */
    private fun findTasks(taskIdsStr: String?): List<DownloadEntity> {
        // A bad JSON string yields an empty list, so the pause, restart and delete callers do
        // nothing.
        val ids = try {
            JSONArray(taskIdsStr)
        } catch (e: JSONException) {
            ComboLog.e("task ids error", e)
            return emptyList()
        }
        // Duplicate identifiers collapse in the set; each task matches on entity.str, the extend
        // field that createDownloadTasks sets.
        val wanted = (0 until ids.length()).map { ids.optString(it) }.toSet()
        return downloader().taskList.orEmpty().filter { it.str in wanted }
    }

    @Suppress("DEPRECATION")
    private fun cellularBlocked(): Boolean {
        if (allowCellular) {
            return false
        }
        val manager = ComboApplication.getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only an active mobile network blocks; with no active network the type is null, so
        // nothing is blocked.
        return manager.activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE
    }

    /**
     * The identifier sent is the task's extend field; the listener passes error code and message
     * only for failures, and 0 and blank text otherwise.
     */
    private fun notifyStateChange(entity: DownloadEntity, errorCode: Int = 0, errorMessage: String = "") {
        val stateChange = StateChangeEntity()
        stateChange.state = entity.state
        stateChange.identifier = entity.str
        stateChange.url = entity.url
        stateChange.path = entity.filePath
        stateChange.errorCode = errorCode
        stateChange.errorMessage = errorMessage
        InvokeNotify.notify(DownloadConst.NotifyFunction.STATE_CHANGE, stateChange.toMap())
    }

    private fun toOverEntity(entity: DownloadEntity): OverEntity {
        val over = OverEntity()
        over.speed = entity.speed
        over.tmpFileSize = entity.currentProgress
        over.totalFileSize = entity.fileSize
        over.identifier = entity.str ?: ""
        // Example: created at 1000 ms and reported at 61000 gives 60000; a task with no recorded
        // start, such as one Aria restored from its database, falls back to now and gives 0.
        over.downloadTime = System.currentTimeMillis() - (startTimes[over.identifier] ?: System.currentTimeMillis())
        over.path = entity.filePath ?: ""
        // The percent is an integer, so progress moves in whole steps.
        over.progress = entity.percent.toFloat()
        over.state = entity.state
        over.url = entity.url ?: ""
        return over
    }

    /**
     * The order is: state change, then OVER with the JSON of the summary, then start-time removal,
     * and then the finish notice only if no unfinished task remains.
     */
    private fun onComplete(entity: DownloadEntity) {
        notifyStateChange(entity)
        InvokeNotify.notify(DownloadConst.NotifyFunction.OVER, GsonUtils.toString(toOverEntity(entity)))
        startTimes.remove(entity.str)
        // Example: with two tasks running, the first completion leaves one unfinished and shows
        // nothing; the second completion shows the notice.
        if (allowNotification && downloader().allNotCompleteTask.isNullOrEmpty()) {
            showFinish(ComboApplication.getContext(), finishNotice.optString("title"), finishNotice.optString("content"))
        }
    }

    /**
     * Sent while tasks run: every unfinished task's progress, and the notification's total when
     * the game allowed it.
     */
    private fun notifyAllProgress() {
        // Every event re-reads all unfinished tasks from Aria and sends their summaries as one
        // JSON list.
        val tasks = downloader().allNotCompleteTask.orEmpty()
        InvokeNotify.notify(DownloadConst.NotifyFunction.ALL_PROGRESS, GsonUtils.toString(tasks.map { toOverEntity(it) }))
        // Total size in bytes; when it is 0 the notification update is skipped, which also avoids
        // a division by zero.
        val total = tasks.sumOf { it.fileSize }
        if (allowNotification && total > 0) {
            // Example: 30 MB fetched of 120 MB in total gives 30 × 100.0 / 120 = 25.0 percent.
            val progress = tasks.sumOf { it.currentProgress } * 100.0 / total
            updateServiceProgress(
                ComboApplication.getContext(),
                downloadingNotice.optString("title"),
                downloadingNotice.optString("content"),
                progress
            )
        }
    }
}
