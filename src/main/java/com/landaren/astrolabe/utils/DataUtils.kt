/*
 * Converts byte sizes and time spans between units, using 1024-based size constants and 1000 ms
 * per second.
 */
package com.landaren.astrolabe.utils

object DataUtils {

    private const val KB = 1024L
    private const val MB = KB * KB
    private const val GB = MB * KB

    /**
     * Integer division truncates, so bytesToKB(1536) returns 1.
     */
    fun bytesToKB(bytes: Long): Long {
        return bytes / KB
    }

    fun bytesToMB(bytes: Long): Long {
        return bytes / MB
    }

    fun bytesToGB(bytes: Long): Long {
        return bytes / GB
    }

    fun kbToMB(kb: Long): Long {
        return kb / KB
    }

    private const val SECOND = 1000L
    private const val MINUTE = SECOND * 60L
    private const val HOUR = MINUTE * 60
    private const val DAY = HOUR * 24

    fun dayToSecond(day: Int) = dayToMilliSecond(day) / SECOND
    /**
     * The multiplication widens the Int argument to Long, so dayToMilliSecond(30) gives
     * 2,592,000,000 without Int overflow.
     */
    fun dayToMilliSecond(day: Int) = day * DAY
    fun kbToBytes(kb: Int) = kb * KB
    fun mbToBytes(mb: Int) = mb * MB
    fun secondToMillis(second: Int) = second * SECOND
}
