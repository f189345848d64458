/*
 * Event priority levels, each holding the integer written to storage.
 */
package com.landaren.astrolabe.monitor

enum class Priority(val value: Int) {
    HIGH(0),
    NORMAL(1);
}
