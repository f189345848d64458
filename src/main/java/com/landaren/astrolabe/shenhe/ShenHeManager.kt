/*
 * Keeps one ShenHe per business ID in a lazily created singleton and routes each report to its
 * instance. All instances share one HandlerThread started when the manager is built, so their
 * messages are handled one at a time on that thread.
 */
package com.landaren.astrolabe.shenhe

import android.content.Context
import android.os.HandlerThread
import android.util.Log

class ShenHeManager private constructor() {
    companion object {
        fun getInstance(): ShenHeManager = Reporter.holder
        const val TAG = "Reporter"
        private const val THREAD_NAME = "Reporter"
    }

    private val shenheMap = HashMap<String, ShenHe?>()

    private object Reporter {
        val holder = ShenHeManager()
    }

    private var handlerThread = HandlerThread(THREAD_NAME).apply {
        start()
    }

    init {
        Log.v(TAG, "construct init")
    }


    @Synchronized
    fun add(context: Context, businessId: String?, config: ShenHeConfig) {
        businessId?.let {
            Log.v(TAG, "add Shenhe businessId:" + it)
            // A repeated ID replaces the earlier entry, and a failed init stores null.
            shenheMap[it] = ShenHe.init(context, handlerThread, businessId, config)
        }

    }

    fun report(businessId: String?, content: String, isHighPriority:Boolean) {
        businessId?.let {
            Log.v(TAG, "businessId:" + it + " content:" + content)
            // Only the lookup holds the lock; an unknown ID or a null entry makes the call a
            // no-op.
            synchronized(this) { shenheMap[it] }?.report(content, isHighPriority)
        }
    }


}
