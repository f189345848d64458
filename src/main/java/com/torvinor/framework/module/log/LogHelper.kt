/*
 * Unsynchronized in-memory buffer in which offer appends, loop visits entries in insertion order
 * and clear empties it. The runtime hook can take over each method, under slots 0 to 2.
 */
package com.torvinor.framework.module.log

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class LogHelper<T> {
    private val logList: MutableList<T> = mutableListOf()

    fun offer(log: T) {
        val m = m__m
        if (m != null && m.isRedirect(0)) {
            m.invocationDispatch(0, this, *arrayOf<Any?>(log))
            return
        }
        logList.add(log)
    }

    fun loop(action: (T) -> Unit) {
        val m = m__m
        if (m != null && m.isRedirect(1)) {
            m.invocationDispatch(1, this, *arrayOf<Any?>(action))
            return
        }
        // The action must not call offer on this same helper, because adding to the list during
        // forEach fails with a ConcurrentModificationException.
        logList.forEach(action)
    }

    fun clear() {
        val m = m__m
        if (m != null && m.isRedirect(2)) {
            m.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        logList.clear()
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null //runtime hotfix hook
    }
}
