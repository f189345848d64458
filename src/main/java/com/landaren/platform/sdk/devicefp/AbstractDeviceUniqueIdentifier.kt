/*
 * Keeps one device fingerprint per instance, cached in memory and saved through
 * DeviceFingerprintSharedPreferences, and refreshes it from the server in two requests.
 * generateWithConfig sets the environment and calls generateFingerprint, which first loads the
 * list of extension property names. On success it reads or creates the seed and passes it, with
 * the current obtain() value, to fetchFingerprint. A non-empty fingerprint from the server
 * replaces the stored one, and the single registered listener is told on the main thread; a
 * failure at either step goes to requestError. init must run first, because obtain returns an
 * empty string without a context and the config success handler and requestError throw
 * RuntimeException.
 */
package com.landaren.platform.sdk.devicefp

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.landaren.platform.sdk.devicefp.bean.ConfigInfo
import org.json.JSONObject

/**
 * @description:
 *   公共方法封装
 */
abstract class AbstractDeviceUniqueIdentifier : IDeviceUniqueIdentifier {

    /**
     * The last config passed to generateWithConfig, or null until then.
     */
    var config: Config? = null

    /**
     * An empty string means nothing is loaded yet, so obtain goes on to storage.
     */
    private var deviceFingerprint: String = ""

    var context: Context? = null
        private set

    abstract val hostProvider: IHostProvider

    abstract val uniqueIdentifierType: String

    abstract val requiredParams: CommonRequiredParams

    /**
     * Only one listener is held, and registering another replaces it.
     */
    private var fingerprintChangedListener: IFingerprintChangedListener? = null

    override fun setLogger(logger: IDeviceFingerLogger?) {
        // The logger is stored on EventReport rather than on this instance, so it is shared.
        EventReport.logger = logger
    }

    override fun init(context: Context) {
        this.context = context
    }

    override fun generateWithConfig(config: Config) {
        this.config = config
        // Both environments are set before generateFingerprint, which reads hostProvider.getHost()
        // and sends its requests through NetEngine.
        hostProvider.env = config.env
        NetEngine.setEnv(config.env)
        generateFingerprint(config)
    }

    override fun obtain(): String {
        val context = context ?: return ""

        // Lookup goes from memory to the stored value and then to a new default id. That id is
        // saved, so later calls return the same value.
        if (deviceFingerprint != "") {
            return deviceFingerprint
        }

        val savedDeviceId = DeviceFingerprintSharedPreferences.getDeviceFingerprint(context)
        if (savedDeviceId.isNullOrEmpty()) {
            updateDeviceId(context, DeviceFingerprintSharedPreferences.newDefaultDeviceId())
        } else {
            deviceFingerprint = savedDeviceId!!
        }

        return deviceFingerprint
    }

    override fun registerFingerprintChangeListener(listener: IFingerprintChangedListener) {
        fingerprintChangedListener = listener
    }

    override fun unregisterFingerprintChangeListener(listener: IFingerprintChangedListener) {
        // Listeners are compared by identity, so passing a different object leaves the current one
        // registered.
        if (fingerprintChangedListener === listener) fingerprintChangedListener = null
    }

    /**
     * 1. 获取配置列表getExtList
     * 2. 获取指纹getFp
     */
    fun generateFingerprint(config: Config) {
        // A null sdkVersion becomes an empty string in this shared global.
        FingerprintService.PACKAGE_SDK_VERSION = config.sdkVersion ?: ""

        EventReport.logger?.log("get_ext_start", "", "")
        FingerprintService.loadPropertiesList(
            hostProvider.getHost(),
            config.platform,
            config.appName,
            object : NetEngine.DefaultCommonCallback<ConfigInfo>() {
                override fun onSuccess(response: ConfigInfo) {
                    EventReport.logger?.log("get_ext_result", "success", response.propertiesList.toString())

                    val context = context ?: throw RuntimeException("please call DeviceUniqueIdentifier#init first.")
                    // The returned string is parsed as JSON below for its seedId and seedTime
                    // fields, so the saved seed must be JSON object text. A missing field gives an
                    // empty string through optString.
                    val seedIdAndTime = requireSeedId(context, response)
                    fetchFingerprint(
                        context,
                        config.deviceId,
                        config.sourceDeviceId,
                        JSONObject(seedIdAndTime).optString("seedId"),
                        JSONObject(seedIdAndTime).optString("seedTime"),
                        config.platform,
                        config.appName,
                        response.propertiesList,
                        uniqueIdentifierType
                    )
                }

                override fun onFailure(exception: Exception) {
                    super.onFailure(exception)
                    val message = exception.message
                    EventReport.logger?.log("get_ext_result", "failed", message ?: "")

                    requestError()
                }
            }
        )
    }

    /**
     * 通过扩展字段获取指纹
     */
    private fun fetchFingerprint(
        context: Context,
        deviceId: String,
        sourceDeviceId: String?,
        seedId: String,
        seedTime: String,
        platform: String,
        appName: String,
        propertiesList: ArrayList<String>,
        uniqueIdentifierType: String,
    ) {
        // obtain() here sends the current fingerprint, stored or freshly defaulted, as device_fp.
        FingerprintService.fetchFingerprint(
            context,
            hostProvider.getHost(),
            deviceId,
            sourceDeviceId,
            obtain(),
            seedId,
            seedTime,
            platform,
            appName,
            propertiesList,
            requiredParams,
            uniqueIdentifierType,
            object : NetEngine.DefaultCommonCallback<String>() {
                override fun onSuccess(response: String) {
                    // An empty response is what the converter in FingerprintService returns when
                    // the reply lacks device_fp. It is only logged, and the stored value stays
                    // without a call to requestError.
                    if (response != "") {
                        EventReport.logger?.log("get_fp_result", "success", response)
                        updateDeviceId(context, response)
                        // The listener and deviceFingerprint are read when the post runs, so
                        // unregistering before then drops the notice.
                        Handler(Looper.getMainLooper()).post {
                            fingerprintChangedListener?.onDeviceFingerprintChange(deviceFingerprint)
                        }

                    } else {
                        EventReport.logger?.log("get_fp_result", "failed", "response fp empty")
                    }
                }

                override fun onFailure(exception: Exception) {
                    super.onFailure(exception)
                    val message = exception.message
                    EventReport.logger?.log("get_fp_result", "failed", message ?: "")

                    requestError()
                }
            }
        )
    }

    private fun requestError() {
        val context = context ?: throw RuntimeException("please call DeviceUniqueIdentifier#init first.")

        val deviceFingerprint = DeviceFingerprintSharedPreferences.getDeviceFingerprint(context)

        // This reads the stored value, not the one in memory, and a missing value counts as length
        // 0. For example, nothing stored or a 10-character id is replaced by a new error id and
        // the listener is told. An id of 11 or more characters is kept, and no one is notified.
        if ((deviceFingerprint?:"").length < 11) {
            updateDeviceId(context, DeviceFingerprintSharedPreferences.newErrorDeviceId())
            Handler(Looper.getMainLooper()).post {
                fingerprintChangedListener?.onDeviceFingerprintChange(this.deviceFingerprint)
            }
        }
    }

    /**
     * The seed is created once and saved, and later calls return the saved seed.
     */
    private fun requireSeedId(context: Context, response: ConfigInfo): String {
        val savedSeedId = DeviceFingerprintSharedPreferences.getSeedId(context)
        if (savedSeedId.isNullOrEmpty()) {
            val newSeedId = DeviceFingerprintSharedPreferences.newSeedId()
            DeviceFingerprintSharedPreferences.saveSeedId(context, newSeedId)
            return newSeedId
        }
        return savedSeedId
    }

    /**
     * 更新设备指纹
     */
    private fun updateDeviceId(context: Context, id: String) {
        // Memory and storage are updated together, so a new instance's obtain reads the same
        // value.
        deviceFingerprint = id
        DeviceFingerprintSharedPreferences.saveDeviceFingerprint(context, deviceFingerprint)
    }
}
