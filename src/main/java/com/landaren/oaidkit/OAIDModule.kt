/*
 * Wires OAID setup into the SDK: init waits for the production config, then, if the local flag and
 * the remote enable_oaid switch both allow it, starts OAID initialization and a certificate fetch.
 * initOAID hands any cached certificate PEM to OAIDInitializer and turns its lifecycle events into
 * tracker and H5 log records that share one trace id, then checks the OAID's validity five seconds
 * later. fetchCert requests certificate metadata, retrying once, and downloadCert downloads the
 * file only when the cached copy is missing or its MD5 differs. Because initOAID reads the
 * certificate before fetchCert runs, a newly downloaded certificate is only used by a later
 * initOAID call.
 */
package com.landaren.oaidkit

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.support.base.getMd5
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.font.DownloadHelper
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IComboOAIDModuleInternal
import com.landaren.combo.trace.H5LogProxy
import com.landaren.oaidkit.beans.CertResult
import com.landaren.platform.oaidkit.OAIDInitEvent
import com.landaren.platform.oaidkit.OAIDInitializer
import com.landaren.platform.oaidkit.interf.IOAIDInitListener
import com.landaren.platform.utilities.XDeviceUtils
import java.io.File
import java.util.UUID

object OAIDModule : IComboOAIDModuleInternal {

    /**
     * Only read when building the oaid_init log record.
     */
    private var env: Int = 2

    /**
     * Checked when the config-ready callback fires, not when init is called, so setEnable(false)
     * made after init but before the config arrives still skips OAID.
     */
    private var enable: Boolean = true

    override fun setLanguage(lang: String) {

    }

    override fun setEnvironment(env: Int) {
        this.env = env
    }

    override fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    override fun init(context: Application) {
        // whenFail is empty, so if the config fails to load OAID is never initialized and no
        // certificate is fetched.
        ConfigCenter.prodConfig().registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
            override fun whenReady(config: Map<String, Any>) {

                if (!enable) {
                    LogUtils.w("oaid module disabled")
                    H5LogProxy.recordEvent(mapOf("event" to "oaid_disable"))
                    return
                }

                // Compares against the literal true, so a missing key or a non-Boolean value such
                // as the string "true" leaves OAID off; missing multi-process or HMS keys are
                // passed on as null.
                if (true == config["enable_oaid"]) {
                    initOAID(context, config["oaid_multi_process"] as Boolean? , config["oaid_call_hms"] as Boolean? )

                    fetchCert(context)
                }
            }

            override fun whenFail(config: Map<String, Any>) {

            }
        })

    }

    /**
     * Keys used in the parameter maps sent to MDKTracker.traceOAID.
     */
    const val FAIL_REASON = "fail_reason"
    const val OAID_VERSION = "oaid_version"
    const val RESULT_KEY = "result"
    const val TRACE_ID = "trace_id"

    internal fun initOAID(context: Context, enableMultiProcess: Boolean?, callHMS: Boolean?) {
        // md5 stays empty and remoteCert null unless a certificate is already cached; both are
        // captured by the listener below.
        var md5 = ""
        var remoteCert: String? = null
        val pemFile = File(context.filesDir, "oaid/${CERT_NAME}")
        val oaidVersion = getOAIDVersion(context)
        // A fresh id per initOAID call, so all tracker events of one initialization can be linked.
        val traceID = UUID.randomUUID().toString()
        // Filled in by ON_GET_VERSION; records logged before that event carry an empty string.
        var msaVersion = ""

        if (pemFile.exists()) {
            md5 = pemFile.getMd5()
            remoteCert = pemFile.readText()
        }

        OAIDInitializer.initOAID(context, object : IOAIDInitListener {
            override fun onEvent(event: OAIDInitEvent, result: String, msg: String) {
                ComboLog.d("${event.name}, result: ${result}, message: $msg")
                when (event) {
                    // Tracker codes come in pairs: 5 and 6 mark the start and result of init, 9
                    // and 10 the start and result of fetching the OAID.
                    OAIDInitEvent.ON_INIT -> {
                        MDKTracker.traceOAID(
                            5,
                            hashMapOf(OAID_VERSION to oaidVersion, TRACE_ID to traceID)
                        )
                    }
                    OAIDInitEvent.INIT_RESULT -> {
                        val paramMap = hashMapOf<String, Any?>(
                            OAID_VERSION to oaidVersion,
                            RESULT_KEY to result,
                            TRACE_ID to traceID
                        )
                        // fail_reason is added only when result is exactly "fail"; any other value
                        // is logged as a success without the message.
                        if ("fail" == result) {
                            paramMap[FAIL_REASON] = msg
                        }
                        MDKTracker.traceOAID(6, paramMap)
                        H5LogProxy.recordEvent(
                            mapOf(
                                "module" to "oaid",
                                "event_name" to "oaid_init",
                                "msa_version" to msaVersion,
                                "env" to env,
                                "msg" to msg,
                                "md5" to md5,
                            )
                        )
                    }
                    OAIDInitEvent.ON_GET_OAID -> {
                        MDKTracker.traceOAID(
                            9,
                            hashMapOf(OAID_VERSION to oaidVersion, TRACE_ID to traceID)
                        )
                    }
                    OAIDInitEvent.OAID_RESULT -> {
                        val paramMap = hashMapOf<String, Any?>(
                            RESULT_KEY to result,
                            OAID_VERSION to oaidVersion,
                            TRACE_ID to traceID
                        )
                        if ("fail" == result) {
                            paramMap[FAIL_REASON] = msg
                        }
                        MDKTracker.traceOAID(10, paramMap)
                        H5LogProxy.recordEvent(
                            mapOf(
                                "module" to "oaid",
                                "event_name" to "oaid_result",
                                "msa_version" to msaVersion,
                                "msg" to msg
                            )
                        )
                    }
                    OAIDInitEvent.ON_GET_VERSION -> {
                        msaVersion = msg
                    }
                    OAIDInitEvent.OAID_CHANGE -> {
                        H5LogProxy.recordEvent(
                            mapOf(
                                "module" to "oaid",
                                "event_name" to "oaid_change",
                                "msg" to msg,
                                "msa_version" to "$msaVersion"
                            )
                        )
                    }
                    OAIDInitEvent.ON_UNCAUGHT_EXCEPTION -> {
                        H5LogProxy.recordEvent(
                            mapOf(
                                "module" to "oaid",
                                "event_name" to "oaid_uncaught_exception",
                                "msg" to msg
                            )
                        )
                    }
                    OAIDInitEvent.SERVICE_CONNECTION_ERROR -> {
                        H5LogProxy.recordEvent(
                            mapOf(
                                "module" to "oaid",
                                "event_name" to "oaid_service_connection_error",
                                "msg" to msg
                            )
                        )
                    }
                    else -> {}
                }
            }
        }, remoteCert, enableMultiProcess, callHMS)

        // After a delay, report an OAID that failed the validity check
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs on the main looper 5000 ms after initOAID, whether or not initialization has
            // finished by then.
            val oaid = OAIDInitializer.getOAID()
            val result = OAIDInitializer.oaidInvalidCheck(oaid)
            // Only a negative check result raises the alarm, which includes the raw OAID and the
            // device manufacturer and OS version.
            if (result < 0) {
                H5LogProxy.alarm(-1, "oaid_invalid", mapOf(
                    "module" to "oaid",
                    "msg" to oaid,
                    "code" to result,
                    "msa_version" to msaVersion,
                    "mft_name" to XDeviceUtils.getDeviceManufacturer(),
                    "mft_os" to XDeviceUtils.getManufacturerOSVersion(context)
                ))
            }
        }, 5000)
    }

    /**
     * Reads the oaid_version entry from the app's manifest meta-data and returns it if non-empty.
     * It returns "" when the entry is absent or empty, or when the lookup throws, for example a
     * NullPointerException when the app has no meta-data bundle at all.
     */
    private fun getOAIDVersion(context: Context): String {
        try {
            val applicationInfo = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val version = applicationInfo.metaData.getString(OAID_VERSION)
            if (!version.isNullOrEmpty()) {
                ComboLog.d("oaid version: $version")
                return version
            }
        } catch (e: Exception) {
            ComboLog.w(e)
        }

        return ""
    }

    /**
     * File name under filesDir/oaid, shared by the reader in initOAID and the writer in
     * downloadCert.
     */
    const val CERT_NAME = "combo-oaid.cert.pem"

    /**
     * The request URL is the fetchOaidCert template from the current config formatted with the
     * game biz value; the client and request config lambdas return their input unchanged.
     */
    internal fun fetchCert(context: Context, isRetry: Boolean = false) {
        ComboNetClient.default().requestUrl(
            StringUtils.safeFormat(ConfigCenter.currentConfig().url("fetchOaidCert"), SDKInfo.gameBiz())
        ).withClientConfig { it }
            .withRequestConfig { it }
            .enqueue(object : ComboResponseCallback<CertResult?>() {
                override fun onSuccess(response: CertResult?) {
                    // A null response is ignored without logging or retry.
                    response?.let { downloadCert(context, it) }
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    LogUtils.d("request oaid cert failed: ${t.message}")
                    H5LogProxy.recordEvent(mapOf("event" to "request_oaid_cert", "result" to "failed", "fail reason" to t.message))
                    // The first failure calls fetchCert again with isRetry true, so at most two
                    // requests are made; a second failure is only logged.
                    if (!isRetry) {
                        fetchCert(context, true)
                    }
                }

            })
    }

    /**
     * Downloads the certificate to the path initOAID reads. For example, if the file exists and
     * its MD5 equals result.md5, nothing happens; if the file is absent or the hashes differ, a
     * download starts, verified against result.md5 by DownloadHelper. The completion callback
     * ignores its outcome.
     */
    internal fun downloadCert(context: Context, result: CertResult) {
        val cert = File(context.filesDir, "oaid/${CERT_NAME}")

        if (!cert.exists() || cert.getMd5() != result.md5) {
            H5LogProxy.recordEvent(mapOf("event" to "start_download_cert", "md5" to result.md5))
            DownloadHelper.getInstance().start(
                result.url,
                cert.path,
                result.md5
            ) { _, _ -> }
        }
    }
}
