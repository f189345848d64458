package com.landaren.astrolabe.utils

import java.util.LinkedList

/**
 * A FIFO queue holding at most limit elements; offering to a full queue drops the oldest one.
 */
class LimitQueue<E>(private val limit: Int) {

    private val queue = LinkedList<E>()

    val size: Int
        @Synchronized get() = queue.size

    @Synchronized
    fun offer(e: E): Boolean {
        while (queue.size >= limit && queue.isNotEmpty()) {
            queue.poll()
        }
        return queue.offer(e)
    }

    @Synchronized
    fun addAll(elements: Collection<E>) {
        elements.forEach { offer(it) }
    }

    /**
     * The first count elements, oldest first, left in the queue.
     */
    @Synchronized
    fun fillData(count: Int): List<E> {
        return queue.take(count.coerceAtLeast(0))
    }

    /**
     * Removes every element equal to one in data.
     */
    @Synchronized
    fun delData(data: List<E>) {
        queue.removeAll { it in data }
    }
}
