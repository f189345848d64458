/*
 * Uploads stored trace events in batches on its own HandlerThread, which starts when the object is
 * first touched. start() queues a REPORT message only when none is pending. Each round reads up to
 * 30 rows, decrypts them and refreshes their device id. It then signs the JSON body with an
 * HMAC-SHA1 header and posts it to the configured tracking URL. After each request the delay
 * doubles, and after four requests without a code 0 reply, rounds stop being queued. A code 0
 * reply deletes that many oldest rows and resets the delay and counters.
 */
package com.landaren.combo.tracer

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils

import com.torvinor.support.base.utils.AESUtils
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.log.ILogger
import com.landaren.combo.log.LoggerFactory
import com.landaren.combo.net.NetClient
import com.landaren.combo.tracer.db.TraceEventDao

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object TraceReportWorker {
    private const val SECRET_KEY = "YOUR_SECRET_KEY"

    private const val REPORT = 1

    private val sHandler: Handler

    private val logger: ILogger = LoggerFactory.default()

    /**
     * Base delay, doubled after every request: 10, 20, 40, then 80 s.
     */
    private const val TIME_INTERVAL: Long = 10 * 1000 //启动10s后开始上报
    private var requestTimes = 0 //请求次数
    private var reportInterval: Long = TIME_INTERVAL

    private var requestEnable: Boolean = true

    // Rows read for the current round, including any that could not be decrypted or parsed.
    private var roundRowCount = 0

    init {
        val handlerThread = HandlerThread("report-thread")
        handlerThread.start()

        sHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == REPORT) {
                    report()
                }
            }
        }
    }

    // 访问对象即触发初始化，启动上报线程
    fun init() {
    }

    private fun report() {
        val datas = TraceEventDao.queryCountEvents(30)
        if (datas.isEmpty()) {
            return
        }
        try {
            // Rows that fail to decrypt or parse map to null and are dropped, so the body can hold
            // fewer entries than were read.
            val events = JSONArray(datas.mapNotNull {
                try {
                    //解密
                    val cryptoData = JSONObject(
                        AESUtils.decrypt(it),
                    )
                    //更新设备Id
                    cryptoData.getJSONObject("uploadContent").optJSONObject("deviceInfo")?.put("deviceId",
                        SDKInfo.deviceId())
                    cryptoData
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            })

            // Using datas.size rather than events.length() means a successful upload also removes
            // the rows that were skipped.
            roundRowCount = datas.size
            reportInternal(events)
            // Not reached if the request throws; the catch below schedules the next round then.
            scheduleNext() //安排下一次上报

        } catch (e: Exception) {
            e.printStackTrace()
            scheduleNext()
        }
    }

    private fun scheduleNext() {
        if (!requestEnable)
            return

        val message = Message.obtain()
        message.what = REPORT

        sHandler.sendMessageDelayed(message, reportInterval)
    }

    fun start() {
        // Keeps repeated start calls from stacking a second pending round.
        if (!sHandler.hasMessages(REPORT)) {
            scheduleNext()
        }
    }

    private fun reportInternal(reportEntities: JSONArray) {
        val jsonStr = reportEntities.toString()
        val entityCount = roundRowCount

        val header = mutableMapOf<String, String>().also {
            it["cms-signature"] = "hmac-sha1"
            it["CONTENT-TYPE"] = "application/json; charset=utf-8"
            it["CONTENT-MD5"] = MD5Utils.toMD5(jsonStr)
            // Epoch seconds, e.g. 12345678 ms becomes "12345".
            it["DATE"] = (System.currentTimeMillis() / 1000).toString()

            // The HMAC covers exactly this newline-joined string, so changing any field or its
            // order changes the Authorization value.
            val stringFormat =
                "POST" + "\n" + it["CONTENT-MD5"] + "\n" + it["CONTENT-TYPE"] + "\n" + it["DATE"] + "\n" + it["cms-signature"]
            //使用App密钥计算HmacSHA1签名
            val signature = sha1(stringFormat, SECRET_KEY)

            it["Authorization"] = signature
        }

        val responseBody = NetClient.Builder().build()
            .url(ConfigCenter.currentConfig().url("trackingUrl"))
            .withRequestConfig {
                for ((k, v) in header) {
                    it.addHeader(k, v)
                }

                it.post(jsonStr)
            }
            .execute(String::class.java).body

        logger.d("tracer report http result:$responseBody")

        // Counted and doubled before the reply is checked; a code 0 reply then resets both in
        // reportSucceed.
        requestTimes++
        reportInterval *= 2

        // On the fourth request in a row, further rounds stop being queued, unless this same reply
        // has code 0 and reportSucceed turns them back on.
        if (requestTimes >= 4) {
            requestEnable = false
        }

        // A null or empty body leaves the rows stored for a later round.
        if (TextUtils.isEmpty(responseBody)) {
            return
        }
        try {
            val respJson = JSONObject(responseBody)
            // Only code 0 counts as success; a missing code or a non-JSON body throws
            // JSONException, which is caught, so the rows stay.
            if (respJson.getInt("code") == 0) {
                reportSucceed(entityCount)
            }
        } catch (e: JSONException) {
        }
    }
    /**
     * Restores the 10 s delay, clears the request count, re-enables scheduling and deletes that
     * many oldest stored rows.
     */
    private fun reportSucceed(reportCounts: Int) {
        requestTimes = 0
        reportInterval = TIME_INTERVAL
        requestEnable = true
        TraceEventDao.deleteOldestEvents(reportCounts)
    }

    /**
     * Returns the lowercase hex HMAC-SHA1 of data's UTF-8 bytes keyed by key's UTF-8 bytes, or an
     * empty string if the algorithm or key is rejected.
     */
    fun sha1(data: String, key: String): String {
        try {
            val signingKey = SecretKeySpec(key.toByteArray(), "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
            val rawHmac = mac.doFinal(data.toByteArray())

            return byte2hex(rawHmac)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun byte2hex(b: ByteArray?): String {
        val sb = StringBuilder()
        var stmp: String
        var n = 0
        while (b != null && n < b.size) {
            // Masking to 0..255 stops negative bytes from sign-extending, so byte -1 gives "ff",
            // and 5 gives "5", which is then padded to "05".
            stmp = Integer.toHexString(b[n].toInt() and 0xFF)
            if (stmp.length == 1) sb.append('0')
            sb.append(stmp)
            n++
        }
        return sb.toString().lowercase()
    }
}
