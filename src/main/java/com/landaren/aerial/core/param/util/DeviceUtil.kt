/*
 * Reads device identifiers and state from Android system services and settings, returning a string
 * or number, or null when the service, permission or value is unavailable. Most methods catch
 * exceptions and log them instead of throwing. The IMEI read is gated on API level and on
 * permissions through CommonUtil.allPermissionsGranted. The gyroscope read is the only blocking
 * call: it registers a sensor listener and waits on a lock condition for one reading.
 */
package com.landaren.aerial.core.param.util

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import com.landaren.aerial.core.utils.LogUtil
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object DeviceUtil {

    /**
     * Proceeds only on API 29 and later (SDK_INT above P) and only when both phone-state
     * permissions are granted. Otherwise, or if the service is absent or the read throws, the
     * result is null.
     */
    fun getImei(context: Context): String? {
        // check above Android Q
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            LogUtil.e("getImei failed for version check: ${Build.VERSION.SDK_INT}")
            return null
        }

        // check permissions
        val permissions = listOf(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE")
        if (!CommonUtil.allPermissionsGranted(context, permissions)) {
            LogUtil.e("getImei failed for permission check failed")
            return null
        }

        var imei: String? = null
        try {
            val telephonyManger = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            imei = telephonyManger?.imei
        } catch (e: SecurityException) {
            LogUtil.e("getImei failed for SecurityException: ${e.message}")
        } catch (e: Exception) {
            LogUtil.e("getImei failed for exception: ${e.message}")
        }
        return imei
    }

    fun getAndroidId(context: Context): String? {
        var androidId: String? = null
        try {
            androidId = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            LogUtil.e("getAndroidId failed for exception: ${e.message}")
        }
        return androidId
    }

    fun getResolution(context: Context): String? {
        var result: String? = null
        try {
            val metrics = DisplayMetrics()
            val windowsManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            windowsManager?.defaultDisplay?.let {
                // getRealMetrics fills in the full display size without subtracting system bars,
                // formatted as width*height, for example 1080*2340.
                it.getRealMetrics(metrics)
                result = "${metrics.widthPixels}*${metrics.heightPixels}"
            }
        } catch (e: Exception) {
            LogUtil.e("Error get resolution: ${e.message}")
        }
        return result
    }

    fun isTablet(context: Context): Boolean {
        // Layout mode is more or equal to 3, it is tablets currently
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= 3
    }

    fun getOperatorType(context: Context): String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val simOperator = telephonyManager?.simOperator
        // Matches the SIM operator code exactly against three fixed groups, each mapped to a fixed
        // label; an unknown or empty code, or a missing TelephonyManager, gives null.
        return when (simOperator) {
            "46000", "46002", "46004", "46007" -> {
                "中国移动"
            }
            "46003", "46005", "46011" -> {
                "中国电信"
            }
            "46001", "46006", "46009" -> {
                "中国联通"
            }
            else -> {
                null
            }
        }
    }

    fun getScreenBrightness(context: Context): Int? {
        var result: Int? = null
        try {
            // getInt throws when the setting is absent, and that is caught, so null means
            // unavailable rather than zero brightness.
            result = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Exception) {
            LogUtil.e("getScreenBrightness failed for exception: ${e.message}")
        }
        return result
    }

    fun getAudioVolume(context: Context): Int? {
        var result: Int? = null
        try {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            audioManager?.let {
                // This is the raw stream index for STREAM_SYSTEM, not a percentage; its upper
                // bound depends on the device.
                result = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)
            }
        } catch (e: Exception) {
            LogUtil.e("getAudioVolume failed for exception: ${e.message}")
        }
        return result
    }

    fun getBatteryPct(context: Context): String? {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        // Converts the capacity percent to a fraction as text: a capacity of 85 becomes 85f /
        // 100.0, giving "0.85".
        return batteryManager?.let { (it.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toFloat() / 100.0).toString() }
    }

    /**
     * Blocks the calling thread for up to five seconds waiting for one gyroscope event, and
     * returns its three axis values as text, such as "0.01x-0.02x0.0". Returns null when there is
     * no gyroscope, registration fails, or no event arrives in time.
     */
    fun syncGetGyroscopeData(context: Context): String? {
        var result: String? = null
        try {
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            val gyroscope = (sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)) ?: return null
            // 顺序操作
            val lock = ReentrantLock()
            // The listener stores result and then signals this condition, which wakes the await
            // below early.
            val condition = lock.newCondition()
            val sensorEventListener: SensorEventListener = object : SensorEventListener {
                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

                }

                override fun onSensorChanged(event: SensorEvent?) {
                    if (event == null) {
                        return
                    }
                    result = "${event.values[0]}x${event.values[1]}x${event.values[2]}"
                    lock.withLock {
                        condition.signal()
                    }
                }
            }
            if (sensorManager.registerListener(sensorEventListener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL)) {
                lock.withLock {
                    // await returns on a signal or after the 5-second timeout, whichever comes
                    // first; on timeout result stays null unless an event arrived meanwhile.
                    condition.await(5, TimeUnit.SECONDS)
                }
            }
            // Runs whether registration succeeded or not and whether the wait timed out or not,
            // ending delivery of further events to the listener.
            sensorManager.unregisterListener(sensorEventListener, gyroscope)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
