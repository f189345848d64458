/*
 * Buffers params with their timestamps in arrival order; loop replays them oldest first, and clear
 * empties the buffer.
 */
package com.landaren.aerial.core.impl.queue

internal class PendingActionPool() {

    private val actionsPool = ArrayList<ReportAction>()

    fun offer(params: Map<String, String>, ts: Long) {
        actionsPool.add(ReportAction(params, ts))
    }

    fun clear() {
        actionsPool.clear()
    }

    fun loop(action: (ReportAction) -> Unit) {
        actionsPool.forEach {
            action(it)
        }
    }
}
