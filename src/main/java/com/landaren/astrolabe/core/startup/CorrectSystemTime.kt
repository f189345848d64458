/*
 * Keeps a server-corrected wall clock for report timestamps. correctTimeWithServer fetches the
 * server's millisecond time and, only when it differs from the device clock by more than five
 * minutes, records it together with the elapsedRealtime tick of that moment;
 * getCorrectedSystemTime then adds the ticks elapsed since to that server time and formats the
 * result as a GMT ISO-style string. Until a correction is stored, getLocalTimestamp is returned
 * instead.
 */
package com.landaren.astrolabe.core.startup

import android.app.Application
import android.os.SystemClock
import android.util.Log
import com.landaren.astrolabe.core.acc.AccTrackManager
import com.landaren.astrolabe.core.event.IServiceInfo
import com.landaren.astrolabe.upload.base.BaseUploader
import com.landaren.astrolabe.upload.base.internal.RequestMessage
import com.landaren.astrolabe.upload.base.network.BaseRequest
import com.landaren.astrolabe.upload.base.network.BaseResult
import com.landaren.astrolabe.upload.base.network.HttpMethod
import com.landaren.astrolabe.utils.getLocalTimestamp
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

class CorrectSystemTime {
    companion object {
        private const val TAG = "CorrectSystemTime"

        /**闭区间300s 60x5*/
        private const val SERVER_ERROR_THRESHOLD = 60 * 1000 * 5

        /**矫正时间时的elapsedRealtime*/
        @Volatile
        private var startTickTime = -1L

        /**矫正后的正确时间，默认值-1*/
        @Volatile
        private var correctedStartTime = NO_CORRECTED_DEFAULT_TIME

        private const val NO_CORRECTED_DEFAULT_TIME = -1L

        /**
         * 获取设备时间（未启动时间矫正之前返回系统时间，异常时返回空字符串）
         */
        fun getCorrectedSystemTime(): String {
            return try {
                if (correctedStartTime == NO_CORRECTED_DEFAULT_TIME) {//未校准过使用默认系统校准值
                    getLocalTimestamp()
                } else {
                    val sdf = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'", Locale.ENGLISH)
                    sdf.timeZone = TimeZone.getTimeZone("GMT")
                    // Example: server time 1,700,000,000,000 stored at tick 50,000; at tick 62,000
                    // the formatted instant is 1,700,000,012,000 ms, twelve seconds after the
                    // correction.
                    sdf.format(Date(correctedStartTime + (SystemClock.elapsedRealtime() - startTickTime)))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * 针对发现系统时间误差大于5min时，与sdk的server时间进行矫正
         */
        fun correctTimeWithServer(app: Application) {
            val request = BaseRequest<BaseResult>().apply {
                requestMessage = RequestMessage().apply {
                    // The endpoint is the current environment's base URL with _ts appended.
                    endpoint = URI.create(IServiceInfo.switchEnv() + "_ts")
                    method = HttpMethod.GET
                }
            }
            val correctTimeResult: CorrectTimeResult? = BaseUploader.instance.getInfo(
                app, request, CorrectTimeResultParser(), null
            )
            correctTimeResult?.apply {
                runCatching {
                    // A non-zero code is ignored, and a milliTs that fails toLong throws inside
                    // runCatching, which swallows it, so no correction is stored.
                    if (code == 0) {
                        val serverMilliTs = milliTs.toLong()
                        Log.v(
                            TAG,
                            "serverMilliTs:$serverMilliTs systemMilliTs:${System.currentTimeMillis()}"
                        )
                        //设值xx0000000000，使得serverMilliTs返回值总为13位时间戳
                        if (serverMilliTs < 1000000000000 || serverMilliTs > 9999999999999) {
                            //server返回时间戳或者格式错误，上报一次
                            Log.v(TAG, "correct_server_time_error")
                            AccTrackManager.report("correct_server_time_error", null, null, null)
                            // Returns from correctTimeWithServer itself, since apply and
                            // runCatching are inline, so the threshold check below is skipped.
                            return
                        }

                        //系统系统与server差距大于300s，才使用serverMilliTs矫正系统时间
                        if (abs(System.currentTimeMillis() - serverMilliTs) > SERVER_ERROR_THRESHOLD) {
                            // The tick is written before the server time, so a reader that sees
                            // the new server time also sees the tick paired with it;
                            // elapsedRealtime is unaffected by later changes to the device clock.
                            startTickTime = SystemClock.elapsedRealtime()
                            correctedStartTime = serverMilliTs
                            Log.v(TAG, "correctedStartTime:$correctedStartTime")
                        }
                    }
                }
            }
        }
    }
}
