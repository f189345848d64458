/*
 * Runs a background upload loop for stored report events on its own handler thread. Each tick
 * reads a batch of rows from ReportEventDao, decrypts and parses each one, and stamps the current
 * device details on it. It then posts the batch as JSON to the tracking URL with HMAC-signed
 * headers. The loop renews itself: start() queues the first delayed message, and each handled
 * batch calls scheduleNext(). A successful response deletes that many of the oldest rows and
 * resets the backoff. Failed responses double the delay until four requests in a row stop
 * scheduling.
 */
package com.torvinor.framework.module.report

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.utils.AESUtils
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.NetClient
import com.landaren.combo.utils.JSONHelper
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONException
import org.json.JSONObject

internal object ReportWorker {

    private const val REPORT = 1
    /**
     * Base delay in milliseconds between report ticks, and the value the backoff is reset to.
     */
    private const val TIME_INTERVAL = 10000L
    /**
     * Doubles after each request, so the delays used are 10 s, 20 s, 40 s and 80 s before the
     * fourth failure disables scheduling.
     */
    private var reportInterval = TIME_INTERVAL //up to 80s
    private var requestEnable = true
    /**
     * Counts requests since the last success; reaching 4 clears requestEnable.
     */
    private var requestTimes = 0
    /**
     * Number of rows fetched, not decoded, in the current batch, so rows that fail to decode are
     * deleted along with the uploaded ones.
     */
    private var batchRowCount = 0
    private const val SECRET_KEY = "YOUR_SECRET_KEY"

    /**
     * Calling this forces the object's initialization, which creates and starts the handler thread
     * below.
     */
    fun init() {
    }

    private val sHandlerThread = HandlerThread("report-thread").apply { start() }
    private val sHandler = object : Handler(sHandlerThread.looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == REPORT) {
                report()
            }
        }
    }

    /**
     * Guarding on a pending REPORT message keeps repeated calls from stacking several loops.
     */
    fun start() {
        if (!sHandler.hasMessages(REPORT)) {
            scheduleNext()
        }
    }

    private fun report() {
        val reportEntities = ReportEventDao.queryCountEvents(30)
        // An empty store returns without rescheduling, so the loop stays idle until start() is
        // called again.
        if (reportEntities.isEmpty()) {
            return
        }
        val activity = SDKConfig.getInstance().activity
        val deviceId = SDKInfo.deviceId()
        val gameName = SDKInfo.getClientType()
        val deviceName = DeviceUtils.getUserName(activity)
        val deviceModel = DeviceUtils.getDeviceModel()
        val pkgName = activity.applicationInfo.packageName
        val os = DeviceUtils.getDeviceVersion()
        // Divides twice by 1024, so 4294967296 becomes 4096.
        val ramCapacity =
            DeviceUtils.getTotalRamSpace(activity) / 1024 / 1024
        val fp = DeviceFPProxy.getInstance()?.obtain() ?: ""
        val deviceSciX = DeviceUtils.getScreenResolutionX(activity)
        val deviceSciY = DeviceUtils.getScreenResolutionY(activity)
        val processorCount = DeviceUtils.getCpuCores()
        val processorType = DeviceUtils.getCpuModel(DeviceUtils.CPU_NAME) ?: ""
        try {
            batchRowCount = reportEntities.size
            // Rows that fail to decrypt or parse, or whose content is not an UploadContent, are
            // dropped here.
            val copyReportEntities = reportEntities.mapNotNull {
                val entity = try {
                    GsonUtils.toBean(AESUtils.decrypt(it), ReportEntity::class.java)
                } catch (e: java.lang.Exception) {
                    null
                }
                val content = entity?.uploadContent as? UploadContent ?: return@mapNotNull null
                content.apply {
                    this.deviceInfo?.let {
                        it.deviceId = deviceId
                        it.plat = gameName.toString()
                        it.deviceName = deviceName
                        it.deviceModel = deviceModel
                        it.bundleId = pkgName
                        it.os = os
                        it.ramCapacity = ramCapacity
                        it.deviceFp = fp
                        it.deviceSciX = deviceSciX
                        it.deviceSciY = deviceSciY
                        it.processorCount = processorCount
                        it.processorType = processorType
                    }
                    this.deviceInfo?.let {
                        it.channelSubid = SDKInfo.subChannelId()
                    }
                    if (this.logInfo != null) {
                        this.logInfo!!.actionId = this.logInfo!!.actionId
                    }
                }
                entity
            }
            // When no row in the batch could be decoded, the same number of oldest rows is removed
            // so the loop does not keep fetching them.
            if (copyReportEntities.isEmpty()) {
                ReportEventDao.deleteOldestEvents(reportEntities.size)
                scheduleNext()
                return
            }
            reportInternal(copyReportEntities)
            scheduleNext()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun scheduleNext() {
        // Both the retry flag and hasSetEnv must be true, or the loop stops here.
        if (requestEnable && ReportHandler.getInstance().hasSetEnv) {
            val message = Message.obtain()
            message.what = REPORT
            sHandler.sendMessageDelayed(message, reportInterval)
        }
    }

    private fun reportInternal(reportEntities: List<ReportEntity>) {
        val count = batchRowCount
        // The MD5 and the signature are built from this exact string, so it must be the same one
        // that is posted.
        val json = JSONHelper.toJSONString(reportEntities)
        val contentMd5 = MD5Utils.toMD5(json)
        val headers: MutableMap<String, String> = LinkedHashMap()
        headers["cms-signature"] = "hmac-sha1"
        headers["CONTENT-TYPE"] = "application/json; charset=utf-8"
        headers["CONTENT-MD5"] = contentMd5
        // The date is in whole seconds, so 5999 ms becomes "5".
        headers["DATE"] = (System.currentTimeMillis() / 1000).toString()
        // HMAC-SHA1 signature over method, content md5, content type, date and signature scheme
        headers["Authorization"] = sha1(
            "POST"
                    + "\n" + headers["CONTENT-MD5"] + "\n" + headers["CONTENT-TYPE"] + "\n" + headers["DATE"] + "\n" + headers["cms-signature"],
            SECRET_KEY
        )
        val response = NetClient.Builder()
            .build().url(ConfigCenter.currentConfig().url("trackingUrl"))
            .withRequestConfig {
                for ((key, value) in headers) {
                    it.header(key, value)
                }
                it.post(json)
            }.execute(String::class.java)
        val result = response.body
        ComboLog.d("reporter worker http result:$result")
        requestTimes++
        reportInterval *= 2
        try {
            // Only a body whose JSON "code" is 0 counts as success. A null body parses from "" and
            // throws JSONException, so it counts as a failure.
            val httpCode = JSONObject(result ?: "").getInt("code")
            // 请求成功
            if (httpCode == 0) {
                reportSucceed(count)
            }
        } catch (e: JSONException) {
            //no-op
        }
        if (requestTimes >= 4) {
            requestEnable = false
        }
    }

    private fun reportSucceed(reportCounts: Int) {
        requestTimes = 0
        reportInterval = TIME_INTERVAL
        // Deletes as many rows as the batch query returned. This assumes the oldest rows are the same ones the
        // batch query returned.
        ReportEventDao.deleteOldestEvents(reportCounts)
    }

    /**
     * Returns the lowercase hex HMAC-SHA1 of data keyed with the key's bytes, or an empty string
     * if the algorithm or key is rejected.
     */
    private fun sha1(data: String, key: String): String {
        var result = ""
        try {
            val signingKey = SecretKeySpec(key.toByteArray(), "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
            val rawHmac = mac.doFinal(data.toByteArray())
            result = byte2hex(rawHmac)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return result
    }

    private fun byte2hex(b: ByteArray?): String {
        val sb = StringBuilder()
        var hex: String
        var n = 0
        while (b != null && n < b.size) {
            // Masking with 0xFF stops negative bytes from sign-extending; byte -1 gives "ff" and
            // byte 10 gives "a", padded to "0a".
            hex = Integer.toHexString(b[n].toInt() and 0XFF)
            if (hex.length == 1) {
                sb.append('0')
            }
            sb.append(hex)
            n++
        }
        return sb.toString().lowercase()
    }

}
