/*
 * Receives sensor events and passes the first three reading values, joined with "x", to a waiting
 * thread. The reference, lock and condition it uses are supplied by its creator.
 */
package com.landaren.platform.sdk.devicefp

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class CommonRequiredParamsSyncGetSensorValuesListenerClosure internal constructor(
    private val value: AtomicReference<String?>,
    private val lock: ReentrantLock,
    private val condition: Condition
) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent?) {
        // A null event is dropped without signalling, so any waiter keeps waiting.
        if (event == null) return
        // The event needs at least three values; for example, 0.1, 9.8 and 0.3 give "0.1x9.8x0.3".
        value.set(
            buildString {
                append(event.values[0])
                append("x")
                append(event.values[1])
                append("x")
                append(event.values[2])
            }
        )

        // The value is stored before the signal, so the woken thread reads it. The signal wakes
        // only one waiter and is sent while holding the lock.
        lock.withLock {
            condition.signal()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
