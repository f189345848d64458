/*
 * A bound service that looks up device advertising ids (oaid, vaid, aaid) on request and reports
 * them back over Android Messenger IPC. A client sends MSG_REQUEST with a cert string, a
 * directly_call flag and a replyTo Messenger. handleMessage then calls loadMsaSDK, which arms a
 * 4-second timeout, loads the native library, registers the cert and runs initSDK. Progress is
 * streamed to replyTo as MSG_EVENT messages. A single MSG_RESULT per request carries the shared
 * oaid/vaid/aaid fields and the pid, guarded by isOAIDInitFinish. onBind also installs a
 * process-wide uncaught-exception reporter.
 */
package com.landaren.platform.oaidkit

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.provider.Settings
import com.getkeepsafe.relinker.ReLinker
import com.hihonor.ads.identifier.AdvertisingIdClient
import com.landaren.platform.oaidkit.interf.IOAIDInitListener
import com.landaren.platform.oaidkit.util.LogUtil
import com.landaren.platform.utilities.XDeviceUtils
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

internal class OAIDLoadService : Service() {
    companion object {
        /**
         * handleMessage acts only on MSG_REQUEST; MSG_RESULT and MSG_EVENT are only ever sent out
         * to replyTo.
         */
        const val MSG_REQUEST = 101
        const val MSG_RESULT = 102
        const val MSG_EVENT = 103

        /**
         * Bundle keys shared by the incoming request (cert, directly_call) and the outgoing
         * replies, so the client must use the same strings.
         */
        const val KEY_VAID = "vaid"
        const val KEY_AAID = "aaid"
        const val KEY_OAID = "oaid"
        const val KEY_CERT = "cert"
        const val KEY_EVENT = "event"
        const val KEY_PID = "pid"
        const val KEY_RESULT = "result"
        const val KEY_MSG = "msg"
        const val KEY_DIRECTLY_CALL = "directly_call"
    }

    /**
     * Taken from every incoming message, so events and results go to whichever client sent last;
     * nothing is sent while it is null.
     */
    private var replyTo: Messenger? = null

    /**
     * Written by whichever lookup path finishes and read by the MSG_RESULT callback; they are not
     * reset between requests, so they keep earlier values until some path writes them.
     */
    private var oaid: String = ""
    private var vaid: String = ""
    private var aaid: String = ""

    /**
     * Set by whichever of doneAction or the timeout runs first, so resultAction runs once per
     * request; loadMsaSDK clears it at the start of each request.
     */
    private val isOAIDInitFinish = AtomicBoolean(false)

    /**
     * Uses the main looper, where handleMessage also runs, so the timeout and the reply callback
     * share one thread.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * Library and cert failures only write an error marker and carry on, so a value later written
     * by initSDK replaces that marker.
     */
    private fun loadMsaSDK(cert: String, directlyCall: Boolean, resultAction: () -> Unit) {
        // Cancels a pending timeout from an earlier request before the guard is reset; otherwise
        // that stale timeout could finish the new request early.
        timeoutHandler.removeCallbacksAndMessages(null)
        isOAIDInitFinish.set(false)

        val doneAction = {
            // 保证回调只发射一次
            if (isOAIDInitFinish.compareAndSet(false, true)) {
                LogUtil.i("oaid-service load msa sdk finish")
                resultAction()
            }
        }

        // 限定4秒超时回调
        timeoutHandler.postDelayed({
            // Wins only if no path has finished within 4 seconds; the ids become the timeout
            // marker before the reply, and a later callback finds the guard set and sends no
            // second reply.
            if (isOAIDInitFinish.compareAndSet(false, true)) {
                fillingErrorId(OAIDErrorCode.ERROR_TIMEOUT)
                LogUtil.i("oaid-service load msa sdk finish after timeout")
                resultAction()
            }
        }, 4000L)

        // ReLinker loads the msaoaidsec native library and routes its log output through LogUtil.
        try {
            ReLinker.log { LogUtil.i(it) }
                .loadLibrary(applicationContext, "msaoaidsec")
        } catch (e: Throwable) {
            LogUtil.w("load oaid so error", e)
            fillingErrorId(OAIDErrorCode.ERROR_LOAD_SO)
        }
        initCert(applicationContext, cert)
        initSDK(applicationContext, directlyCall, doneAction)
    }

    /**
     * Calls the static MdidSdkHelper.InitCert(Context, String) by reflection, so the class is not
     * needed at compile time; a missing class or failed call becomes ERROR_INIT_CER.
     */
    private fun initCert(context: Context, cert: String) {
        try {
            // 注意需要包路径 + 类名
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper").let { cla ->
                cla.getMethod("InitCert", Context::class.java, String::class.java)
            }.invoke(null, context, cert)
        } catch (e: Throwable) {
            LogUtil.w("init cert error", e)
            fillingErrorId(OAIDErrorCode.ERROR_INIT_CER)
        }
    }

    /**
     * Chooses one path and ends it with OAID_INIT_FINISH and resultAction. If directlyCall is set
     * and the lowercased manufacturer matches one of the two names checked below, it uses a
     * settings read or AdvertisingIdClient on a worker thread; otherwise it uses the reflected
     * MdidSdkHelper.InitSdk with a proxy listener.
     */
    private fun initSDK(context: Context, directlyCall: Boolean, resultAction: () -> Unit) {
        // 检查依赖是否存在
        val idInterface: Class<*>? = try {
            Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener")
        } catch (e: Throwable) {
            // 兼容旧包名
            try {
                Class.forName("com.bun.supplier.IIdentifierListener")
            } catch (e: Throwable) {
                LogUtil.w("IIdentifierListener not found", e)
                null
            }
        }
        val sdkHelper: Class<*>? = try {
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
        } catch (e: Throwable) {
            LogUtil.w("MdidSdkHelper not found", e)
            null
        }

        // 依赖不存在
        if (idInterface == null || sdkHelper == null) {
            fillingErrorId(OAIDErrorCode.ERROR_NO_CLASS_DEF)
            eventListener.onEvent(OAIDInitEvent.OAID_INIT_FINISH, "", "")
            resultAction()
            return
        }

        // 尝试获取MSA SDK版本号
        val version: Int = try {
            sdkHelper.getDeclaredField("SDK_VERSION_CODE").also {
                it.isAccessible = true
            }.getInt(null)
        } catch (e: Throwable) {
            0
        }
        eventListener.onEvent(OAIDInitEvent.ON_GET_VERSION, "", version.toString())

        // Lowercased with Locale.ROOT so the string comparisons below do not depend on the device
        // locale.
        val manufacturer = XDeviceUtils.getDeviceManufacturer().lowercase(Locale.ROOT)

        // 华为走HMS通道
        if (directlyCall && manufacturer == "huawei") {
            try {
                eventListener.onEvent(OAIDInitEvent.ON_GET_OAID, "", "get oaid by hms")
                LogUtil.i("get oaid by hms")
                // Reads a global settings key on the main thread; on exception the ids become
                // error_1008009, and the finally block always reports and finishes.
                oaid = Settings.Global.getString(applicationContext.contentResolver, "pps_oaid")
            } catch (e: Throwable) {
                fillingErrorId(1008009)
                LogUtil.w("hms get oaid faild", e)
            } finally {
                eventListener.onEvent(
                    OAIDInitEvent.OAID_RESULT,
                    if (OAIDErrorCode.usable(oaid)) {
                        OAIDResult.success
                    } else {
                        OAIDResult.fail
                    }.name,
                    oaid
                )
                eventListener.onEvent(OAIDInitEvent.OAID_INIT_FINISH, "", "")
                resultAction()
            }
            return
        }

        // 荣耀走自己的通道
        if (directlyCall && manufacturer == "honor") {
            eventListener.onEvent(OAIDInitEvent.ON_GET_OAID, "", "get oaid by honor")
            LogUtil.i("get oaid by honor")
            // The client call runs on a new thread and its outcome is posted back to the main
            // looper, so events and resultAction run on the same thread as the timeout.
            Thread {
                try {
                    AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)?.let { info ->
                        oaid = info.id
                        // A limited result overwrites the id just read with the error_1008010
                        // marker.
                        if (info.isLimit) {
                            LogUtil.i("honor get oaid limit")
                            fillingErrorId(1008010)
                        }
                    }
                } catch (e: Throwable) {
                    fillingErrorId(1008009)
                    LogUtil.w("honer get oaid faild", e)
                } finally {
                    Handler(Looper.getMainLooper()).post {
                        eventListener.onEvent(
                            OAIDInitEvent.OAID_RESULT,
                            if (OAIDErrorCode.usable(oaid)) {
                                OAIDResult.success
                            } else {
                                OAIDResult.fail
                            }.name,
                            oaid
                        )
                        eventListener.onEvent(OAIDInitEvent.OAID_INIT_FINISH, "", "")
                        resultAction()
                    }
                }
            }.start()
            return
        }

        // 正常初始化msa sdk
        LogUtil.i("$manufacturer get oaid by msa, version: $version")
        // Assigned from InitSdk's return value; the proxy reads it when the callback fires, so a
        // callback that arrives before InitSdk returns sees 0.
        var resultCode = 0
        try {
            // IIdentifierListener 的代理实现
            val invocation = object : InvocationHandler {
                // Handles every call made on the proxy: it finds the supplier and support flag,
                // reads ids reflectively and always finishes the request in finally.
                override fun invoke(proxy: Any?, method: Method, args: Array<out Any>?): Any? {
                    try {
                        // args只有一个参数时为supplier
                        // 两个参数时：
                        // 0-isSupport
                        // 1-supplier
                        val supplier = if (args!!.size < 2) {
                            args[0]
                        } else {
                            args[1]
                        }
                        val supplierClass = supplier.javaClass
                        // With one argument, the supplier's own isSupported() decides; with two,
                        // the first argument does. A non-Boolean value counts as unsupported.
                        val isSupport = if (args.size < 2) {
                            supplierClass.getMethod("isSupported").invoke(supplier) as? Boolean ?: false
                        } else {
                            args[0] as? Boolean ?: false
                        }
                        if (isSupport) {
                            eventListener.onEvent(OAIDInitEvent.ON_GET_OAID, "", "get oaid by msa")
                            oaid = supplierClass.getMethod("getOAID").invoke(supplier) as String
                            var isLimited = false
                            // vaid, aaid and the limit flag are optional; the first missing getter
                            // skips the rest, and the oaid already read is kept.
                            try {
                                // 尝试获取限制信息以及vaid&aaid
                                vaid = supplierClass.getMethod("getVAID").invoke(supplier) as String
                                aaid = supplierClass.getMethod("getAAID").invoke(supplier) as String
                                isLimited = supplierClass.getMethod("isLimited").invoke(supplier) as? Boolean ?: false
                            } catch (ignore: Throwable) {
                            }

                            if (isLimited) {
                                LogUtil.i("$manufacturer get oaid limit")
                                fillingErrorId(1008010)
                            }
                            eventListener.onEvent(
                                OAIDInitEvent.OAID_RESULT,
                                if (OAIDErrorCode.usable(oaid)) {
                                    OAIDResult.success
                                } else {
                                    OAIDResult.fail
                                }.name,
                                oaid
                            )
                        } else {
                            fillingErrorId(OAIDErrorCode.ERROR_NOT_SUPPORT)
                        }
                    } catch (throwable: Throwable) {
                        // Uses the InitSdk return code stored so far as the error marker.
                        fillingErrorId(resultCode)
                        LogUtil.w("oaid-service get oaid error", throwable)
                    } finally {
                        eventListener.onEvent(OAIDInitEvent.OAID_INIT_FINISH, "", "")
                        resultAction()
                    }
                    return null
                }
            }
            // A dynamic proxy implements whichever listener interface was found, so neither
            // package is a compile-time dependency.
            val supplierProxy = Proxy.newProxyInstance(idInterface.classLoader, arrayOf(idInterface), invocation)
            // The three-argument InitSdk is tried first; any Exception, including
            // NoSuchMethodException, falls back to the six-argument form with all four flags true.
            resultCode = try {
                // 新接口：int InitSdk(Context, boolean, IIdentifierListener)
                sdkHelper.getMethod(
                    "InitSdk",
                    Context::class.java,
                    Boolean::class.javaPrimitiveType,
                    idInterface,
                )
                    .invoke(null, context, true, supplierProxy) as Int
            } catch (e: Exception) {
                // 旧接口：
                // int InitSdk(Context,
                //                  boolean,
                //                  boolean,
                //                  boolean,
                //                  boolean,
                //                  IIdentifierListener)
                sdkHelper.getMethod(
                    "InitSdk",
                    Context::class.java,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    idInterface
                ).invoke(null, context, true, true, true, true, supplierProxy) as Int
            }
        } catch (e: Throwable) {
            // Any setup failure, including both InitSdk forms missing, ends with ERROR_INIT_SDK;
            // resultCode stays 0 and so also lands in the fail branch below.
            LogUtil.w("init oaid sdk error", e)
            fillingErrorId(OAIDErrorCode.ERROR_INIT_SDK)
            eventListener.onEvent(OAIDInitEvent.OAID_INIT_FINISH, "", "")
            resultAction()
        }

        val resultMsg = when (resultCode) {
            1008612 -> "不支持设备"
            1008613 -> "加载配置文件出错"
            1008611 -> "不支持的厂商"
            1008614 -> "回调中"
            1008615 -> "反射出错"
            1008616 -> "oaid证书异常"
            1008610 -> "成功"
            else -> "其他原因"
        }
        // For example, 1008610 maps to success and 1008614 to unknown, and both leave the request
        // open for the proxy callback or the timeout; any other code, such as 1008612, is fail and
        // finishes at once.
        val result = when (resultCode) {
            1008610 -> OAIDResult.success.name
            1008614 -> OAIDResult.unknown.name
            else -> OAIDResult.fail.name
        }
        eventListener.onEvent(OAIDInitEvent.INIT_RESULT, result, "init result: $resultMsg")
        if (result == OAIDResult.fail.name) {
            eventListener.onEvent(OAIDInitEvent.OAID_INIT_FINISH, "", "")
            resultAction()
        }
    }


    private val messenger: Messenger
    /**
     * Runs on the main looper; every message updates replyTo, but only MSG_REQUEST starts a
     * lookup.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val data = msg.data
            replyTo = msg.replyTo
            // The service's own pid, captured here and sent in the result bundle.
            val pid = android.os.Process.myPid()
            when (msg.what) {
                MSG_REQUEST -> {
                    // A missing cert becomes an empty string, and a missing directly_call flag
                    // reads as false.
                    loadMsaSDK(
                        data.getString(KEY_CERT) ?: "",
                        data.getBoolean(KEY_DIRECTLY_CALL),
                        {
                            // 回传获取结果
                            val message = Message.obtain()
                            message.what = MSG_RESULT
                            // Reads the fields when resultAction runs, so the reply carries
                            // whatever the finishing path or the timeout last wrote.
                            val bundle = Bundle()
                            bundle.putString(KEY_OAID, oaid)
                            bundle.putString(KEY_VAID, vaid)
                            bundle.putString(KEY_AAID, aaid)
                            bundle.putInt(KEY_PID, pid)
                            message.data = bundle
                            try {
                                replyTo?.send(message)
                            } catch (throwable: Throwable) {
                                throwable.printStackTrace()
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Forwards each progress event as MSG_EVENT with the event name, result string and message;
     * events are dropped while replyTo is null, and send failures are only printed.
     */
    private val eventListener = object : IOAIDInitListener {
        override fun onEvent(event: OAIDInitEvent, resultStr: String, msg: String) {
            val message = Message.obtain()
            message.what = MSG_EVENT
            val bundle = Bundle()
            bundle.putString(KEY_EVENT, event.name)
            bundle.putString(KEY_RESULT, resultStr)
            bundle.putString(KEY_MSG, msg)
            message.data = bundle
            try {
                replyTo?.send(message)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }

    /**
     * Writes the same marker into all three ids, for example error_ followed by ERROR_TIMEOUT's
     * value in each field.
     */
    private fun fillingErrorId(errCode: Int) {
        oaid = "error_$errCode"
        vaid = "error_$errCode"
        aaid = "error_$errCode"
    }

    /**
     * The Messenger wraps handler, so this must run after handler is set; property initialisers
     * and init blocks run in declaration order.
     */
    init {
        messenger = Messenger(handler)
    }

    /**
     * Each bind replaces the process-wide default handler with one that reports the stack trace
     * and a finish event to the client, then delegates to the previous handler if there was one.
     */
    override fun onBind(intent: Intent): IBinder {
        // 未捕获异常上报给调用方
        val nativeExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            eventListener.onEvent(OAIDInitEvent.ON_UNCAUGHT_EXCEPTION, "", e.stackTraceToString())
            eventListener.onEvent(OAIDInitEvent.OAID_INIT_FINISH, "", "")
            nativeExceptionHandler?.uncaughtException(t, e)
        }
        return messenger.binder
    }
}
