package com.landaren.platform.sdk.devicefp

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The device values the fingerprint server may ask for (getExtList), each read by a lambda when it
 * is asked for; a region adds its own in initParams.
 */
abstract class CommonRequiredParams {

    protected val params: MutableMap<String, (Context) -> String> = linkedMapOf()

    init {
        initParams()
    }

    open fun initParams() {
        params["androidId"] = CommonRequiredParamsInitParamsClosure
        params["serialNumber"] = CommonRequiredParamsInitParamsClosure2
        params["board"] = CommonRequiredParamsInitParamsClosure3
        params["hardware"] = CommonRequiredParamsInitParamsClosure5
        params["cpuType"] = CommonRequiredParamsInitParamsClosure6
        params["deviceType"] = CommonRequiredParamsInitParamsClosure7
        params["display"] = CommonRequiredParamsInitParamsClosure8
        params["hostname"] = CommonRequiredParamsInitParamsClosure9
        params["productName"] = CommonRequiredParamsInitParamsClosure11
        params["buildFingerprint"] = CommonRequiredParamsInitParamsClosure13
        params["romCodename"] = CommonRequiredParamsInitParamsClosure16
        params["buildTags"] = CommonRequiredParamsInitParamsClosure17
        params["buildType"] = CommonRequiredParamsInitParamsClosure18
        params["buildUser"] = CommonRequiredParamsInitParamsClosure19
        params["buildTime"] = CommonRequiredParamsInitParamsClosure20
        params["screenSize"] = CommonRequiredParamsInitParamsClosure21
        params["packageSdkVersion"] = CommonRequiredParamsInitParamsClosure51
        params["accelerometer"] = { syncGetSensorValues(it, Sensor.TYPE_ACCELEROMETER) }
        params["magnetometer"] = { syncGetSensorValues(it, Sensor.TYPE_MAGNETIC_FIELD) }
        params["gyroscope"] = { syncGetSensorValues(it, Sensor.TYPE_GYROSCOPE) }
    }

    /**
     * The asked-for keys this side knows, with their values; a value that cannot be read is sent
     * empty, and unknown keys are left out.
     */
    fun processExtensionParams(context: Context, extProperties: List<String>): Map<String, String> {
        val result = linkedMapOf<String, String>()
        extProperties.forEach { key ->
            val param = params[key] ?: return@forEach
            result[key] = try {
                param(context) ?: ""
            } catch (e: Throwable) {
                ""
            }
        }
        return result
    }

    /**
     * One reading of the sensor, "x" joined, waiting at most a second; empty when the device has
     * no such sensor or gives no reading in time.
     */
    private fun syncGetSensorValues(context: Context, type: Int): String {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager? ?: return ""
        val sensor = sensorManager.getDefaultSensor(type) ?: return ""
        val value = AtomicReference<String?>()
        val lock = ReentrantLock()
        val condition = lock.newCondition()
        val listener = CommonRequiredParamsSyncGetSensorValuesListenerClosure(value, lock, condition)
        lock.withLock {
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
            try {
                if (value.get() == null) {
                    condition.await(1, TimeUnit.SECONDS)
                }
            } finally {
                sensorManager.unregisterListener(listener)
            }
        }
        return value.get() ?: ""
    }
}
