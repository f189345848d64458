/*
 * Uploads stored report events in batches from a dedicated handler thread. start() queues a REPORT
 * message six seconds out unless one is already pending; handling it reads a batch from
 * ReportEventDao, decrypts and parses each row, stamps the current device identifiers and posts
 * the list as JSON with an HMAC-SHA1 Authorization header. isUpLoading is shared between the
 * handler thread and the upload callbacks: while it is set, scheduleNext queues nothing, and both
 * callbacks clear it and call start() so polling resumes. Stored rows are deleted by count only
 * after a code 0 response or when decryption throws.
 */
package com.landaren.platform.account.sdk.report

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.network.HttpUtils
import com.landaren.platform.account.sdk.network.RequestUtils
import com.landaren.platform.account.sdk.network.dispatchDefault
import com.landaren.platform.account.sdk.network.simpleSubscribe
import com.landaren.platform.account.sdk.report.db.ReportEventDao
import com.landaren.platform.account.sdk.risk.RiskManager
import com.landaren.platform.account.sdk.utils.CryptoUtils
import com.landaRen.support.utils.GsonUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import com.landaren.platform.utilities.md5
import org.json.JSONException
import org.json.JSONObject
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object ReportWorker {
    /**
     * Serves both as the message what-code and as the count passed to queryCountEvents.
     */
    private const val REPORT = 20

    private const val SECRET_KEY = "YOUR_SECRET_KEY"
    /**
     * The HandlerThread is started when the object initializes, so report() always runs serially
     * on that thread, off the caller's thread.
     */
    private val sHandler: Handler = object : Handler(HandlerThread("porte-report-thread").apply {
        start()
    }.looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == REPORT) {
                report()
            }
        }
    }

    /**
     * Set just before the post is issued and cleared by either callback.
     */
    internal var isUpLoading: Boolean = false

    /**
     * Has no body; calling it only forces object initialization, which creates and starts the
     * handler thread.
     */
    fun init() {

    }

    private fun report() {
        // Stays 0 until rows are read, so a failure before that point deletes nothing.
        var count = 0
        try {
            val encryptList = ReportEventDao.queryCountEvents(REPORT)
            if (encryptList.isEmpty()) {
                return
            }
            count = encryptList.size
            // Rows that parse to null stay in the list; they are dropped from the JSON but still
            // counted, so a successful upload deletes them too.
            val decryptList = encryptList.map {
                GsonUtils.toBean(CryptoUtils.decrypt(it), ReportEntity::class.java)?.apply {
                    uploadContent?.deviceInfo?.deviceId = PorteInfo.deviceID
                    uploadContent?.deviceInfo?.sourceDeviceId = PorteInfo.sourceDeviceID
                    uploadContent?.deviceInfo?.deviceFp = RiskManager.getDeviceFp()
                }
            }
            reportInternal(decryptList)
            // Queues a round only if no post is in flight, for example when HttpUtils.create
            // returned null; otherwise the callbacks reschedule.
            scheduleNext()
        } catch (e: GeneralSecurityException) {
            if (count > 0) {
                ReportEventDao.deleteOldestEvents(count)
            }
            PorteLogUtils.reportWarning(e.stackTraceToString())
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.message)
        }
    }

    private fun scheduleNext() {
        // While an upload is in flight nothing is queued; the upload callbacks clear this flag and
        // queue the next round.
        if (isUpLoading) return
        sHandler.sendMessageDelayed(Message.obtain().apply {
            what = REPORT
        }, 6000L)
    }

    fun start() {
        // Keeps repeated start() calls from stacking several REPORT messages.
        if (!sHandler.hasMessages(REPORT)) {
            scheduleNext()
        }
    }

    private fun reportInternal(reportEntities: List<ReportEntity?>) {
        // Includes null entries, matching the number of rows read.
        val reportCounts = reportEntities.size
        val content = GsonUtils.toString(reportEntities.filterNotNull())
        val md5 = content.md5()
        val headers = mutableMapOf<String, String>()
        headers["cms-signature"] = "hmac-sha1"
        headers["CONTENT-TYPE"] = "application/json; charset=utf-8"
        headers["CONTENT-MD5"] = md5
        // Seconds, not milliseconds: 12345678 ms becomes "12345".
        headers["DATE"] = "".plus(System.currentTimeMillis() / 1000)
        // HMAC-SHA1 signature over method and the signed headers
        val requestStr = "POST\n${headers["CONTENT-MD5"]}\n${headers["CONTENT-TYPE"]}\n${
            headers["DATE"]
        }\n${headers["cms-signature"]}"
        // sha1 returns an empty string when the MAC cannot be created, and that empty value is
        // sent.
        headers["Authorization"] = sha1(requestStr, SECRET_KEY)
        PorteLogUtils.i("trace report start[$reportCounts]")
        // Returning here leaves isUpLoading false, so report() still queues the next round.
        val porteApi =
            HttpUtils.create(
                ReportApiService::class.java,
                PorteInfo.dataUploadUrl
            ) ?: return
        isUpLoading = true
        porteApi.postMsg(headers, RequestUtils.createBody(content))
            .dispatchDefault()
            .simpleSubscribe({
                // Polling is restarted before the body is checked, so it continues whatever the
                // response says.
                isUpLoading = false
                start()
                val responseText = it.toString()
                // An empty body keeps the rows for a later round.
                if (TextUtils.isEmpty(responseText)) {
                    PorteLogUtils.reportWarning("data upload post failed!")
                    return@simpleSubscribe
                }
                try {
                    val responseObject = JSONObject(responseText)
                    if (responseObject.getInt("code") == 0) {
                        // Rows are deleted only on code 0; errors keep the rows stored.
                        isUpLoading = false
                        PorteLogUtils.i("trace report succeed[$reportCounts]")
                        reportSucceed(reportCounts)
                    } else {
                        PorteLogUtils.reportWarning("data upload ret data err! $responseText")
                    }
                } catch (e: JSONException) {
                    PorteLogUtils.reportWarning("data upload ret data err! ${e.message}")
                }
            }, {
                // Transport errors also keep the rows and restart polling.
                isUpLoading = false
                start()
                PorteLogUtils.i("data upload err! ${it.message}")
            })
    }

    private fun reportSucceed(reportCounts: Int) {
        // Deletes as many rows as were read for this batch, null entries included.
        ReportEventDao.deleteOldestEvents(reportCounts)
    }

    private fun sha1(data: String, key: String): String {
        PorteLogUtils.d("sha1 :\n$data")
        // Stays empty when the algorithm or key is rejected.
        var res = ""
        try {
            val signingKey = SecretKeySpec(key.toByteArray(), "HmacSHA1")
            val mac: Mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
            val rawHmac = mac.doFinal(data.toByteArray())
            res = byte2hex(rawHmac)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return res
    }

    private fun byte2hex(b: ByteArray?): String {
        val sb = StringBuilder()
        var hex: String
        // A null array returns an empty string at once.
        for (n in b?.indices ?: return "") {
            // Masking turns a signed byte such as -1 into 255, giving "ff"; one-digit values get a
            // leading zero, so 10 becomes "0a".
            hex = Integer.toHexString(b[n].toInt() and 0XFF)
            if (hex.length == 1) sb.append('0')
            sb.append(hex)
        }
        return sb.toString().lowercase()
    }
}
