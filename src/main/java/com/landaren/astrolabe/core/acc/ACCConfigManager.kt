package com.landaren.astrolabe.core.acc

import android.content.Context
import android.net.Uri
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.callback.IACCConfigCallback
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.common.executor
import com.landaren.astrolabe.core.event.IServiceInfo
import com.landaren.astrolabe.core.info.ACCConfigResult
import com.landaren.astrolabe.core.info.ACCConfigResultParser
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.upload.base.BaseUploader
import com.landaren.astrolabe.upload.base.internal.RequestMessage
import com.landaren.astrolabe.upload.base.network.BaseRequest
import com.landaren.astrolabe.upload.base.network.BaseResult
import com.landaren.astrolabe.upload.base.network.HttpMethod
import java.net.URI
import java.util.concurrent.TimeUnit

/**
 * Fetches the plugins' remote config from the APM server: the first answer goes to
 * onInvokeInitConfig, each later one (every query_interval seconds) to onInvokeRefreshConfig.
 */
class ACCConfigManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "ACCConfigManager"

        @Volatile
        private var instance: ACCConfigManager? = null

        @Synchronized
        fun getInstance(context: Context): ACCConfigManager {
            return instance ?: ACCConfigManager(context.applicationContext).also { instance = it }
        }
    }

    private var callback: IACCConfigCallback? = null
    private var initDone = false

    /**
     * The first request goes out after delayMillis; a second call only replaces the callback.
     */
    @Synchronized
    fun initAccWithAPM(callback: IACCConfigCallback, delayMillis: Long) {
        val started = this.callback != null
        this.callback = callback
        if (!started) {
            executor.schedule({ query() }, delayMillis, TimeUnit.MILLISECONDS)
        }
    }

    private fun query() {
        var interval = 600L
        try {
            val url = Uri.parse(IServiceInfo.switchEnv() + "apm/config").buildUpon()
                .appendQueryParameter("app_id", Params.App.appId)
                .appendQueryParameter("app_version", Params.App.appVersionName)
                .appendQueryParameter("sdk_version", Astrolabe.sdkVersion)
                .appendQueryParameter("platform", "Android")
                .build().toString()
            val request = BaseRequest<BaseResult>().apply {
                requestMessage = RequestMessage().apply {
                    endpoint = URI.create(url)
                    method = HttpMethod.GET
                }
            }
            val result: ACCConfigResult? = BaseUploader.instance.getInfo(context, request, ACCConfigResultParser(), null)
            val data = result?.data
            if (result?.code == 0 && data != null) {
                interval = data.query_interval.toLong()
                if (!initDone) {
                    initDone = true
                    callback?.onInvokeInitConfig(data)
                } else {
                    callback?.onInvokeRefreshConfig(data)
                }
            } else {
                AccTrackManager.report("acc_config_query_failed", null, "code: ${result?.code}, message: ${result?.message}")
            }
        } catch (e: Throwable) {
            log.e(TAG, "query acc config failed", e)
            AccTrackManager.report("acc_config_query_exception", e)
        }
        executor.schedule({ query() }, interval.coerceAtLeast(1), TimeUnit.SECONDS)
    }
}
