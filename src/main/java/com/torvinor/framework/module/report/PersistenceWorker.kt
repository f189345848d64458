/*
 * Moves report events off the caller's thread and into local storage. init reads the stored-count
 * cap and deletion share from the production config once it is ready, then starts a dedicated
 * HandlerThread. recordEvent encrypts an event on the calling thread and posts it as a PERSISTENCE
 * message, and the handler trims old rows and inserts the new one on that thread. Each method
 * first checks m__m: if isRedirect is true for its index, the call goes to invocationDispatch and
 * the method's own body is skipped.
 */
package com.torvinor.framework.module.report

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.support.base.utils.AESUtils
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 *  Encrypts each event and persists it; when the stored count exceeds [persistenceLimitation],
 *  the oldest [deprecatedPercentage] percent of the events are deleted first.
 */
internal object PersistenceWorker {
  @JvmField
  var m__m: RuntimeDirector? = null

  const val PERSISTENCE = 1

  const val PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"

  /**
   * Assigned only by initReportThread, so calling recordEvent before init throws
   * UninitializedPropertyAccessException.
   */
  lateinit var sHandler: Handler
  /**
   * These defaults stay in force until whenReady overwrites them, and whenFail leaves them
   * unchanged.
   */
  private var persistenceLimitation = 500
  private var deprecatedPercentage = 10

  fun init() {
    m__m?.let {
      if (it.isRedirect(0)) {
        it.invocationDispatch(0, this, *ArrayHelper.EMPTY)
        return
      }
    }

    // The limits change only when whenReady runs, so until then persistenceRecord trims with the
    // defaults.
    ConfigCenter.prodConfig().registerConfigReadyCallback(
      object : ComboProdConfig.IConfigReadyCallback {

        @JvmField
        var m__m: RuntimeDirector? = null

        override fun whenReady(config: Map<String, Any>) {
          m__m?.let {
            if (it.isRedirect(0)) {
              it.invocationDispatch(0, this, config)
              return
            }
          }
          // A missing key keeps the current value. Values are parsed through their string form, so
          // 500 and "500.0" both yield 500. A non-numeric value throws NumberFormatException,
          // which skips the rest of whenReady, including the unregister.
          config["report_local_max_count"]?.run {
            persistenceLimitation = toString().toDouble().toInt()
          }
          config["report_local_delete_percentage"]?.run {
            deprecatedPercentage = toString().toDouble().toInt()
          }
          // Unregistering inside whenReady means the limits are taken from the first ready config
          // only.
          ConfigCenter.prodConfig().unregisterConfigReadyCallback(this)
        }

        override fun whenFail(config: Map<String, Any>) {
          m__m?.let {
            if (it.isRedirect(1)) {
              it.invocationDispatch(1, this, config)
              return
            }
          }
        }
      })
    initReportThread()
  }

  private fun initReportThread() {
    m__m?.let {
      if (it.isRedirect(1)) {
        it.invocationDispatch(1, this, *ArrayHelper.EMPTY)
        return
      }
    }

    // A single looper thread handles the messages, so persistenceRecord calls run one at a time
    // and count, delete and insert for one event finish before the next starts.
    val thread = HandlerThread("persistence-thread").apply {
      start()
    }

    sHandler = object : Handler(thread.looper) {
      @JvmField
      var m__m: RuntimeDirector? = null

      private val handlerThread = thread
      override fun handleMessage(msg: Message) {

        m__m?.let {
          if (it.isRedirect(0)) {
            it.invocationDispatch(0, this, msg)
            return
          }
        }

        // The cast runs before msg.what is checked, so every message sent to sHandler must carry a
        // MsgObject.
        val detail = msg.obj as MsgObject

        when (msg.what) {
          PERSISTENCE -> persistenceRecord(detail.detail)
          else -> {
            // do nothing
          }
        }
      }
    }
  }

  fun recordEvent(event: String) {
    m__m?.let {
      if (it.isRedirect(2)) {
        it.invocationDispatch(2, this, event)
        return
      }
    }

    // Encryption runs on the caller's thread, and only the encrypted string crosses to the
    // persistence thread.
    val entity = AESUtils.encrypt(event)
    val msg = obtainMessage(
      PERSISTENCE, MsgObject(entity)
    )
    sHandler.sendMessage(msg)
  }

  private fun persistenceRecord(event: String) {
    m__m?.let {
      if (it.isRedirect(3)) {
        it.invocationDispatch(3, this, event)
        return
      }
    }

    // Trimming happens only when the count is strictly above the limit. With a limit of 500 and 10
    // percent, 600 stored rows lose the 600 * 10 / 100 = 60 oldest before the insert, while
    // exactly 500 lose none. Integer division rounds down, so 505 rows lose 50.
    var totalCount = ReportEventDao.count()
    if (totalCount > persistenceLimitation) {
      ReportEventDao.deleteOldestEvents(totalCount * deprecatedPercentage / 100)
    }
    ReportEventDao.insert(event)

  }

  private fun obtainMessage(what: Int, obj: Any?): Message {
    m__m?.let {
      if (it.isRedirect(4)) {
        return it.invocationDispatch(4, this, what, obj) as Message
      }
    }

    // Message.obtain takes a Message from the shared pool rather than constructing a new one.
    return Message.obtain().apply {
      this.what = what
      this.obj = obj
    }
  }


  private class MsgObject(detail: String) {

    companion object {
      @JvmField
      var m__m: RuntimeDirector? = null
    }

    var detail = detail
      set(value) {
        m__m?.let {
          if (it.isRedirect(1)) {
            it.invocationDispatch(1, this, value)
            return
          }
        }
        field = value
      }
      get() {
        m__m?.let {
          if (it.isRedirect(0)) {
            return it.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
          }
        }
        return field
      }
  }

}
