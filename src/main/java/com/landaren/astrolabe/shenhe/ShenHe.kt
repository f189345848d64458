/*
 * Buffers events for one business ID and uploads them in batches on a background looper. report()
 * posts each event as a save message. The first message creates the storage. A report message then
 * repeats every timeInterval ms: it queries a batch, posts it as a JSON array to reportUrl, and
 * deletes the batch on success. Storage calls made from the handler all run on that one looper
 * thread, in the order their messages were queued.
 */
package com.landaren.astrolabe.shenhe

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.monitor.DBEvent
import com.landaren.astrolabe.monitor.Priority
import com.landaren.astrolabe.monitor.monitor.Monitor
import com.landaren.astrolabe.network.ICallback
import com.landaren.astrolabe.network.RequestManager
import com.landaren.astrolabe.utils.Device
import org.json.JSONArray
import org.json.JSONObject

class ShenHe private constructor(
    val context: Context,
    private val thread: HandlerThread?,
    val businessID: String,
    val config: ShenHeConfig
) {
    /**
     * Stays null when no thread is given, which makes report() a silent no-op.
     */
    private var handler:Handler? = null

    fun report(content: String, isHighPriority:Boolean) {
        val priority = if(isHighPriority) Priority.HIGH else Priority.NORMAL
        handler?.sendMessage(Message.obtain(handler, WHAT_SAVE, DBEvent(content, priority)))
    }

    /**
     * Created by the WHAT_INIT message, so it is null until the looper has handled that first
     * message.
     */
    internal var storage: ShenheStorage? = null

    private val handlerCallback = object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                WHAT_INIT -> {
                    storage = ShenheStorage(context, businessID, config)
                }
                WHAT_SAVE -> {
                    if (msg.obj is DBEvent ) {
                        storage?.saveData(msg.obj as DBEvent)
                    }
                }
                WHAT_REPORT -> {
                    try {
                        val readyDatas: List<DBEvent>? = storage?.queryData(config.reportSize)

                        log.i(TAG, "readyDatas size: ${readyDatas?.size}")

                        // An empty batch or no network sends nothing; the rows stay stored and the
                        // next tick tries again.
                        if (readyDatas?.isNotEmpty() == true) {
                            if (Device.isNetworkAvailable) {
                                val jsonArray = JSONArray()
                                for (data in readyDatas) {
                                    // A row whose content is empty or not valid JSON is left out
                                    // of the payload, but it is still in readyDatas and so is
                                    // deleted with the batch on success.
                                    try {
                                        if (data.content.isNotEmpty()) {
                                            jsonArray.put(JSONObject(data.content))
                                        }
                                    } catch (e: Exception) {
                                        log.w(TAG, "shenhe jsonobject error: $e")
                                    }
                                }
                                RequestManager.instance.buildInternalCall(config.reportUrl, jsonArray, object :
                                    ICallback {
                                    override fun onSuccess(message: String) {
                                        log.i(TAG, "shenhe report businessId:${businessID} success: $message")

                                        // Rows are removed only after the server accepts them;
                                        // onFail deletes nothing, so the same rows are queried
                                        // again on the next tick.
                                        storage?.delData(readyDatas)
                                        storage?.fillWithStorage()
                                    }

                                    override fun onFail(message: String, e: Exception?) {
                                        log.e(TAG, "shenhe report fail: $message, $e")
                                    }
                                })
                            }
                        }

                        // Re-posting itself keeps the heartbeat alive; without this line and the
                        // one in the catch block, reporting would stop after a single run.
                        handler?.sendMessageDelayed(Message.obtain(handler, WHAT_REPORT, null), config.timeInterval)
                    } catch (e: Exception) {
                        log.e(TAG, "handlerCallback WHAT_REPORT failed", e)
                        Monitor.getInstance().monitor("shenhe_looper_exception", e)
                        handler?.sendMessageDelayed(Message.obtain(handler, WHAT_REPORT, null), config.timeInterval)
                    }
                }
                else -> Unit
            }
            // Returning true marks the message handled, so Handler.handleMessage is not called.
            return true
        }
    }

    init {
        thread?.let {
            handler = Handler(it.looper, handlerCallback).apply {
                // Queued before anything else, so the storage exists before any later save or
                // report message runs.
                sendEmptyMessage(WHAT_INIT)
                sendMessageDelayed(Message.obtain(handler, WHAT_REPORT, null), config.timeInterval)
            }
        }
    }

    companion object {

        private const val TAG = "Shenhe"

        private const val WHAT_INIT = 0

        private const val WHAT_SAVE = 1

        private const val WHAT_REPORT = 2

        fun init(context: Context, thread: HandlerThread?, businessID: String, config: ShenHeConfig) :ShenHe? {
            // An empty reportUrl, which is the Builder default, yields null instead of an
            // instance.
            return if (config.reportUrl.isEmpty()) {
                Log.e(TAG, "reportUrl not config, init failed")
                null
            } else {
                ShenHe(context, thread, businessID, config)
            }
        }
    }
}
