/*
 * Encrypts trace event strings on the caller's thread and hands them to one background
 * HandlerThread, which stores them through TraceEventDao one message at a time. init must run
 * before recordEvent, because recordEvent posts to sHandler, which only init assigns. Before each
 * insert the stored row count is checked, and the oldest rows are trimmed once the table passes
 * its cap. Events are dropped while the launch reports global auto test mode.
 */
package com.landaren.combo.tracer

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.torvinor.support.base.utils.AESUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.tracer.db.TraceEventDao

/**
 * 维护一个HandlerThread队列，处理早期事件持久化
 */
object TracePersistenceWorker {
    private const val PERSISTENCE = 1

    private const val PUBLIC_KEY =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuI" +
        "jzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt" +
        "/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"

    private var persistenceLimitation = 500
    private var deprecatedPercentage = 10

    lateinit var sHandler: Handler

    fun init() {
        initReportThread()
    }

    private fun initReportThread() {
        val handlerThread = HandlerThread("persistence-thread")
        handlerThread.start()

        sHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                val msgObject = msg.obj as MsgObject
                when (msg.what) {
                    PERSISTENCE -> {
                        persistenceRecord(msgObject.detail)
                    }
                }
            }
        }
    }

    @Throws(Exception::class)
    fun recordEvent(event: String) {
        val launchInternal = ComboInternal.launchInternal()
        // A null launchInternal does not block recording; only an active global auto test does.
        if (launchInternal != null && launchInternal.isGlobalAutoTest()) {
            return
        }
        //加密
        val content = AESUtils.encrypt(event)
        // The already-encrypted text is what gets stored, so readers must decrypt each row.
        val msg = obtainMessage(PERSISTENCE, MsgObject(content))

        sHandler.sendMessage(msg)
    }

    private fun persistenceRecord(event: String) {
        val count = TraceEventDao.count()

        // With the defaults, 501 stored rows gives 501 * 10 / 100 = 50 oldest rows deleted before
        // the new one goes in; at 500 or fewer nothing is deleted.
        if (count > persistenceLimitation) {
            TraceEventDao.deleteOldestEvents(count * deprecatedPercentage / 100)
        }
        TraceEventDao.insert(event)
    }

    private fun obtainMessage(what: Int, obj: Any): Message {
        val msg = Message.obtain()
        msg.what = what
        msg.obj = obj
        return msg
    }

    class MsgObject(var detail: String)
}
