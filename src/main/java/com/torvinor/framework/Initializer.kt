/*
 * Bootstraps the SDK when the application starts. It installs a crash handler first, so that later
 * setup steps are already covered. Then it initializes the reporting, language, region, font,
 * logging and config singletons, adds the global HTTP interceptors, initializes every module and
 * wraps service invocations and callbacks with tracing hooks. Last, it waits for the production
 * config and applies its keep-alive value to the HTTP clients.
 */
package com.torvinor.framework

import android.app.Application

import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.UIConfigCenter
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.support.http.GzipRequestInterceptorKt
import com.landaRen.support.http.OkhttpHelper
import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.base.Invocation
import com.landaren.combo.base.InvokeResult
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ReportInterceptor
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.font.DownloadHelper
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.language.MultiRegionManager
import com.landaren.combo.log.LoggerFactory
import com.landaren.combo.net.NetClient
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.combo.utils.JSONHelper

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import java.net.URLEncoder

object Initializer {

    fun start(context: Application) {
        // The previous handler is captured before it is replaced, so crashes that don't match can
        // still be passed on to it; if there was none, they are dropped.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Swallow crashes caused by missing native libraries or classes, forward everything else
        Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(thread: Thread, e: Throwable) {
                // Only the cause is tested, so an UnsatisfiedLinkError thrown directly, with no
                // wrapping exception, is still forwarded.
                if (e.cause is UnsatisfiedLinkError || e.cause is NoClassDefFoundError) {
                    ComboLog.w("catch oa id exception", e)

                    KibanaDataReport.getInstance()
                        .report(hashMapOf("CrashCatch" to e.message))
                } else {
                    defaultHandler?.uncaughtException(thread, e)
                }
            }
        })

        // The reporter is initialized right after the handler is installed, so the handler can
        // report crashes that happen during the rest of setup.
        KibanaDataReport.getInstance().init(context)

        MultiLangManager.init(context)
        MultiRegionManager.init(context);
        ComboFontManager.init(context)

        //初始化日志系统
        ComboLog.init(context, "TorviNor")
        //初始化配置
        ConfigCenter.init(context);
        UIConfigCenter.init(context);


        val logger = HttpLoggingInterceptor.Logger {
            LoggerFactory.default().d(it)
        }
        //网络层拦截设置
        ComboNetClient.addGlobalInterceptor(GzipRequestInterceptorKt())
        // Every entry of httpHeader is copied onto each outgoing request, and header() replaces
        // any value already there under the same name.
        ComboNetClient.addGlobalInterceptor(Interceptor {
            val builder: Request.Builder = it.request().newBuilder()
            val header = ComboNetClient.httpHeader
            for ((key, value) in header) {
                builder.header(key, value)
            }
            val name: String? =
                DeviceUtils.getUserName(ComboApplication.getContext())
            // The device name is URL-encoded so that spaces and non-ASCII characters fit in a
            // header value; for example, a space becomes "+".
            val urlEncodeName = URLEncoder.encode(name)
            builder.header("x-rpc-device_name", urlEncodeName)
            // The header is removed explicitly when the flag is off, so a value carried by the
            // incoming request does not leak through.
            if (ComboNetClient.enableUiAutoTest) {
                builder.header("x-rpc-auto_test", "true")
            } else {
                builder.removeHeader("x-rpc-auto_test")
            }
            return@Interceptor it.proceed(builder.build())
        });
        ComboNetClient.addGlobalInterceptor(ReportInterceptor());
        // Added after the other interceptors. BASIC level logs only the request and response
        // lines, not headers or bodies.
        ComboNetClient.addGlobalInterceptor(HttpLoggingInterceptor(logger).apply {
            level = HttpLoggingInterceptor.Level.BASIC
        })


        //模块初始化
        ModulesManager.comboModules().forEach {
            it.init(context)
        }

        //服务调用拦截
        ComboInternal.registerInvokeInterceptor { invocation: Invocation ->
            val invokePath = invocation.invokePath
            // Each invocation is reported before it runs, and its processing result is returned
            // unchanged.
            SDKInternalTracer.reportInvoke(invokePath.index, invokePath.path(), invokePath.params)
            return@registerInvokeInterceptor invocation.process(invokePath)
        }
        ComboInternal.registerCallbackInterceptor { result: InvokeResult ->
            val map: MutableMap<String?, Any?> = HashMap()
            map["ret"] = result.returnCode
            map["msg"] = result.returnMessage
            // A null data is replaced with an empty object only in the reported JSON, so the
            // "data" key is always present; process() still receives the original null.
            map["data"] = if (result.data != null) result.data else Any()

            SDKInternalTracer.reportCallback(
                result.invokeIndex,
                result.invokeName,
                JSONHelper.toJSONString(map)
            )
            return@registerCallbackInterceptor result.process(
                result.invokeIndex,
                result.invokeName,
                result.returnCode,
                result.returnMessage,
                result.data
            )
        }

        ConfigCenter.prodConfig()
            .registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
                override fun whenReady(config: Map<String, Any>) {
                    // Stays 0 when the key is missing, which makes the check below return without
                    // changing anything.
                    var second = 0
                    val keepAliveTimeTemp: Any? = config["http_keep_alive_time"]

                    try {
                        if (keepAliveTimeTemp != null) {
                            // The value is parsed as a Double, so "30.7" becomes 30. Non-numeric
                            // text throws, is logged, and ends the callback.
                            second = keepAliveTimeTemp.toString().toDouble().toInt()
                        }
                    } catch (e: NumberFormatException) {
                        ComboLog.w("format http_keep_alive_time exception", e)
                        return
                    }
                    if (second <= 0) {
                        return;
                    }
                    // Larger values are clamped; for example, 600 becomes 300.
                    if (second > 300) {
                        second = 300
                    }
                    // The same seconds value is applied to all four clients; ComboNetClient is
                    // rebuilt so that it picks up the new keep-alive time.
                    NetClient.resetKeepAliveConnectTime(second)
                    ComboNetClient.newInstanceDueToKeepAlive();
                    DownloadHelper.getInstance().resetKeepAliveConnectTime(second);
                    OkhttpHelper.resetKeepAliveConnectTime(second)
                }

                // A failed config load leaves the keep-alive settings as they were.
                override fun whenFail(config: Map<String, Any>) {}
            })
    }

}
