/*
 * Fans a thread's throwable out to registered observers by posting to each observer's Handler, so
 * delivery happens later on that handler's thread.
 */
package com.landaren.astrolabe.utils

import android.util.Log
import java.util.ArrayList

object ThrowableNotifyManager {
    private val observerList = ArrayList<ThrowableObserver>()
    @Synchronized
    fun notifyThrowable(thread: Thread, throwable: Throwable): Unit? {
        // Observers whose handler is null are skipped. The result is Unit when every post
        // succeeds, and null after logging if anything throws.
        return try {
            observerList.forEach { throwableObserver ->
                throwableObserver.getThreadHandler()?.post {
                    throwableObserver.notifyThrowable(thread, throwable)
                }
            }
        } catch (e:Throwable) {
            Log.e("BaseUtils", "Throwable:$e")
            null
        }
    }

    @Synchronized
    fun addThrowableObserver(observer: ThrowableObserver) {
        observerList.add(observer)
    }

    @Synchronized
    fun removeThrowableObserver(observer: ThrowableObserver) {
        observerList.remove(observer)
    }
}
