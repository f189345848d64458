/*
 * Exposes the download feature in two layers: the DownloadModule methods forward each call, with
 * its raw string parameters, to the DownloadHandler singleton, and the nested Dispatcher maps
 * snake_case function names from callers onto those methods. The object's init block registers the
 * activity observer and an application foreground/background callback, so those hooks exist only
 * once something first touches DownloadModule. Unknown names are answered either through an
 * indexed callback or with an error JSON string.
 */
package com.torvinor.module.download

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.interf.IDownloadModule
import com.landaren.combo.base.IInvokeCallback
import org.json.JSONObject

object DownloadModule : IDownloadModule {

    /**
     * Kotlin runs an object's init block once, on first access, so each observer is registered
     * only once per process.
     */
    init {
        LifecycleManager.registerActivityObserver(DownloadActivityObserver)
        // Maps the app-wide foreground and background transitions onto the handler's onAppForward
        // and onAppBackground.
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback() {
            override fun onForeground() {
                DownloadHandler.getInstance().onAppForward()
            }

            override fun onBackground() {
                DownloadHandler.getInstance().onAppBackground()
            }
        })
    }

    override fun enable(params: String?) {
        // parseBoolean gives true only for the text "true" in any letter case, so null or a string
        // such as {"enable":true} turns the handler off.
        DownloadHandler.getInstance().enable = java.lang.Boolean.parseBoolean(params)
    }

    override fun createDownloadTasks(params: String?) {
        DownloadHandler.getInstance().createDownloadTasks(params)
    }

    override fun pauseAllDownloadTask() {
        DownloadHandler.getInstance().pauseAllDownloadTask()
    }

    override fun restartAllDownloadTask() {
        DownloadHandler.getInstance().restartAllDownloadTask()
    }

    override fun pauseDownloadTasks(params: String?) {
        DownloadHandler.getInstance().pauseDownloadTasks(params)
    }

    override fun restartDownloadTasks(params: String?) {
        DownloadHandler.getInstance().restartDownloadTasks(params)
    }

    override fun deleteDownloadTasks(params: String?) {
        DownloadHandler.getInstance().deleteDownloadTasks(params)
    }

    /**
     * The only query in the module; callers reach it through Dispatcher.invokeReturn, not invoke.
     */
    override fun getUnfinishedTasks(): String {
        return DownloadHandler.getInstance().getUnfinishedTasks()
    }

    override fun setMaxConcurrentCount(params: String?) {
        DownloadHandler.getInstance().setMaxConcurrentCount(params)
    }

    override fun allowCellularDownload(params: String?) {
        DownloadHandler.getInstance().allowCellularDownload(params)
    }

    override fun allowNotification(params: String?) {
        DownloadHandler.getInstance().allowNotification(params)
    }

    override fun setFinishNoticeContent(params: String?) {
        DownloadHandler.getInstance().setFinishNoticeContent(params)
    }

    override fun setDownloadingNoticeContent(params: String?) {
        DownloadHandler.getInstance().setDownloadingNoticeContent(params)
    }

    override fun startLive(params: String?) {
        DownloadHandler.getInstance().startLive(params)
    }

    override fun stopLive() {
        DownloadHandler.getInstance().stopLive()
    }

    override fun updateProgress(params: String?) {
        DownloadHandler.getInstance().updateProgress(params)
    }

    override fun showDownloadStartNotice(params: String?) {
        DownloadHandler.getInstance().showDownloadStartNotice(params)
    }

    override fun showDownloadFinishNotice(params: String?) {
        DownloadHandler.getInstance().showDownloadFinishNotice(params)
    }


    /**
     * No work happens at this hook; the lifecycle registration comes from the init block instead.
     */
    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    @Suppress("UNUSED_VARIABLE")
    object Dispatcher : IComboDispatcher {

        /**
         * Routes a fire-and-forget call by name; index is the slot used for a reply, and a
         * negative index means unknown names are dropped silently.
         */
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null parameters become an empty string, which is what the handler methods then
            // receive.
            val jsonStr = params ?: ""
            val jsonObject = try {
                JSONObject(jsonStr)
            } catch (e: Exception) {
                JSONObject()
            }
            // The names differ from the method names; for example "set_notification_content" sets
            // the finish notice text.
            when (functionName) {
                "create_download_tasks" -> DownloadModule.createDownloadTasks(jsonStr)
                "pause_all_download_task" -> DownloadModule.pauseAllDownloadTask()
                "pause_download_tasks" -> DownloadModule.pauseDownloadTasks(jsonStr)
                "restart_download_tasks" -> DownloadModule.restartDownloadTasks(jsonStr)
                "delete_download_tasks" -> DownloadModule.deleteDownloadTasks(jsonStr)
                "set_max_concurrent_count" -> DownloadModule.setMaxConcurrentCount(jsonStr)
                "allow_cellular_download" -> DownloadModule.allowCellularDownload(jsonStr)
                "allow_notification" -> DownloadModule.allowNotification(jsonStr)
                "set_notification_content" -> DownloadModule.setFinishNoticeContent(jsonStr)
                "set_notification_download_content" -> DownloadModule.setDownloadingNoticeContent(jsonStr)
                "start_live" -> DownloadModule.startLive(jsonStr)
                "stop_live" -> DownloadModule.stopLive()
                "show_start_download_notice" -> DownloadModule.showDownloadStartNotice(jsonStr)
                "show_download_finish_notice" -> DownloadModule.showDownloadFinishNotice(jsonStr)
                "update_progress" -> DownloadModule.updateProgress(jsonStr)
                "enable" -> DownloadModule.enable(jsonStr)
                "restart_all_download_task" -> DownloadModule.restartAllDownloadTask()
                else -> if (index >= 0) {
                    // For "foo" with index 3 this reports INVOKE_NO_SUCH_METHOD and the message
                    // "no such method: foo found in combo." to callback slot 3.
                    DefaultInvokeCallback(index, "").callback(IInvokeCallback.INVOKE_NO_SUCH_METHOD, "no such method: $functionName found in combo.")
                }
            }
        }

        /**
         * Synchronous variant for calls that hand a string straight back to the caller.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            val jsonStr = params ?: ""
            val jsonObject = try {
                JSONObject(jsonStr)
            } catch (e: Exception) {
                JSONObject()
            }
            // Any other name yields a JSON error whose ret is the string "-10" and whose message
            // names this Dispatcher class.
            return when (functionName) {
                "get_unfinished_download_tasks" -> DownloadModule.getUnfinishedTasks().toString()
                else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
            }
        }
    }
}
