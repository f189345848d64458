/*
 * Stores report events on disk through a single background thread. recordEvent encrypts the event
 * on the caller's thread and posts it to a Handler bound to a dedicated HandlerThread. That thread
 * caps the stored count and inserts the event through ReportEventDao. Because every write runs on
 * that one looper, the count, delete and insert steps never interleave with each other. init must
 * run before recordEvent, because sHandler is lateinit.
 */
package com.landaren.platform.account.sdk.report

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.landaren.platform.account.sdk.report.db.ReportEventDao
import com.landaren.platform.account.sdk.utils.CryptoUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils

object PersistenceWorker {

    private const val PERSISTENCE = 1
    /**
     * Stored-event count above which old events are pruned before the next insert.
     */
    private var persistenceLimitation = 500
    /**
     * Share, in percent, of the stored events removed when the limit is exceeded.
     */
    private var deprecatedPercentage = 10


    private lateinit var sHandler: Handler

    /**
     * Wraps the encrypted payload so it can travel as Message.obj.
     */
    internal class MsgObject(var detail: String) : Any()

    fun init() {
        initReportThread()
    }

    private fun initReportThread() {
        val handlerThread = HandlerThread("porte-persistence-thread")
        handlerThread.start()
        sHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                val msgObject = msg.obj as MsgObject
                if (msg.what == PERSISTENCE) {
                    persistenceRecord(msgObject.detail)
                }
            }
        }
    }

    fun recordEvent(event: String) {
        try {
            // A null encryption result drops the event silently, and nothing is queued.
            val finalMsg = CryptoUtils.encrypt(event) ?: return
            val message = obtainMessage(PERSISTENCE, MsgObject(finalMsg))
            sHandler.sendMessage(message)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
        }
    }

    private fun persistenceRecord(event: String) {
        val totalCount = ReportEventDao.count()
        // Over the limit: drop a share of the oldest stored events before inserting
        if (totalCount > persistenceLimitation) {
            ReportEventDao.deleteOldestEvents(deprecatedPercentage * totalCount / 100)
        }
        ReportEventDao.insert(event)
    }

    private fun obtainMessage(what: Int, obj: Any?): Message {
        val msg = Message.obtain()
        msg.what = what
        msg.obj = obj
        return msg
    }

}
