/*
 * Represents one stored event: its content text, a random UUID id, the creation time in epoch
 * milliseconds as a string, a sensitivity flag and the numeric value of its Priority. Equality
 * looks only at id, so two events with the same content are not equal.
 */
package com.landaren.astrolabe.monitor

import java.util.UUID

class DBEvent(
    var content: String = "",
    priority_: Priority = Priority.NORMAL
) {

    var id: String = UUID.randomUUID().toString()
    var createTime: String = System.currentTimeMillis().toString()
    var isSensitive = 0
    /**
     * Stored as the Priority value rather than the enum, so isHighPriority compares numbers.
     */
    var priority = priority_.value

    fun isHighPriority(): Boolean {
        return priority == Priority.HIGH.value
    }

    override fun equals(other: Any?): Boolean {
        if (other != null && other is DBEvent) {
            return this.id == other.id
        }
        return false
    }

    override fun toString(): String {
        return " id='$id," + " createTime='$createTime;"
    }
}
