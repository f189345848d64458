/*
 * Obtains three device identifiers, either in this process through a native SDK reached by
 * reflection, or through OAIDLoadService in a separate process that answers over a Messenger.
 * initOAID runs its work once per process on a background thread and picks the path from the API
 * level and the multiProcess flag. Results go into in-memory fields, and valid ones are also
 * persisted through SPUtil; the getters prefer the persisted value. On failure, fillingErrorId
 * puts "error_<code>" markers into the fields, which isValid keeps out of storage. Progress and
 * results are reported to the single listener held in mListener.
 */
package com.landaren.platform.oaidkit

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import com.getkeepsafe.relinker.ReLinker
import com.landaren.platform.oaidkit.interf.IOAIDInitListener
import com.landaren.platform.oaidkit.util.FileUtil
import com.landaren.platform.oaidkit.util.LogUtil
import com.landaren.platform.oaidkit.util.SPUtil
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlin.concurrent.thread
import kotlin.jvm.JvmStatic

object OAIDInitializer {

    /**
     * Set to true under the lock before the worker thread starts, so a second call returns even if
     * the first attempt failed. No path here resets it, and clear() does not touch it.
     */
    @Volatile
    private var isInit = false
    /**
     * Both are only set on the service path; stopService needs serviceConn again to unbind.
     */
    private var handler: Handler? = null
    private var serviceConn: ServiceConnection? = null

    @JvmStatic
    @Synchronized
    fun initOAID(
        context: Context,
        listener: IOAIDInitListener?,
        cert: String? = null,
        multiProcess: Boolean? = false,
        callHMS: Boolean? = false
    ) {
        if (isInit) {
            LogUtil.d("is already init.")
            return
        }
        isInit = true
        SPUtil.init(context)
        mListener = listener
        // Any Throwable that escapes the chosen path is reported as INIT_RESULT "fail" and marks
        // the ids with ERROR_UNKNOWN.
        thread {
            try {
                mListener?.onEvent(OAIDInitEvent.ON_INIT, "", "start init.")
                // The MSA SDK is only loaded on Android 10 (API 29) and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (multiProcess == true) {
                        initService(context.applicationContext, cert, callHMS == true)
                    } else {
                        // A failed library load only records ERROR_LOAD_SO; initCert and initSDK
                        // still run, and a later successful callback overwrites the markers.
                        try {
                            ReLinker.log {
                                LogUtil.d(it)
                            }.loadLibrary(context, "msaoaidsec")
                        } catch (e: Throwable) {
                            LogUtil.w("load oaid so error", e)
                            fillingErrorId(OAIDErrorCode.ERROR_LOAD_SO)
                        }
                        initCert(context, cert)
                        initSDK(context)
                    }
                } else {
                    mListener?.onEvent(
                        OAIDInitEvent.INIT_RESULT, "fail", "not support version."
                    )
                    fillingErrorId(OAIDErrorCode.ERROR_OS_VERSION)
                }
            } catch (e: Throwable) {
                mListener?.onEvent(
                    OAIDInitEvent.INIT_RESULT, "fail", e.message ?: "unknown error"
                )
                LogUtil.w("init oaid error", e)
                fillingErrorId(OAIDErrorCode.ERROR_UNKNOWN)
            }
        }
    }

    @JvmStatic
    fun getOAID(): String {
        // A stored id may be from an earlier run, because only valid ids are saved. The in-memory
        // fallback is "" before any result and "error_<code>" after a failure.
        val fromSP = SPUtil.getOAID()
        if (fromSP.isEmpty()) {
            return oaid
        }
        return fromSP
    }

    @JvmStatic
    fun getVAID(): String {
        val fromSP = SPUtil.getVAID()
        if (fromSP.isEmpty()) {
            return vaid
        }
        return fromSP
    }

    @JvmStatic
    fun getAAID(): String {
        val fromSP = SPUtil.getAAID()
        if (fromSP.isEmpty()) {
            return aaid
        }
        return fromSP
    }

    /**
     * 0 for a usable id; a negative code tells why it is not: -1 empty, -2 an "error_" marker,
     * -3 only zeros and dashes (an id the system hands out when tracking is limited).
     */
    @JvmStatic
    fun oaidInvalidCheck(oaid: String?): Int = when {
        oaid.isNullOrEmpty() -> -1
        oaid.startsWith("error_") -> -2
        oaid.all { it == '0' || it == '-' } -> -3
        else -> 0
    }

    @JvmStatic
    fun clear() {
        SPUtil.clear()
    }

    private fun initService(context: Context, cert: String?, directlyCall: Boolean) {
        // An explicit non-blank cert wins; otherwise "<packageName>.cert.pem" is read through
        // FileUtil. If that read fails, null is sent and the service has to cope without a cert.
        val useCert = if (cert == null || cert.isBlank()) {
            try {
                FileUtil.readCert(context, context.applicationInfo.packageName + ".cert.pem")
            } catch (e: Throwable) {
                null
            }
        } else {
            cert
        }
        // Replies are handled on the main looper. MSG_RESULT saves the three ids and then shuts
        // the service down using the pid it reported. MSG_EVENT relays events; an event name that
        // valueOf cannot resolve throws and is only printed.
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                try {
                    if (msg.what == OAIDLoadService.MSG_RESULT) {
                        val bundle = msg.data
                        oaid = bundle.getString("oaid") ?: ""
                        saveOAID(oaid)
                        LogUtil.d("oaid-client receive oaid: $oaid")
                        vaid = bundle.getString("vaid") ?: ""
                        saveVAID(vaid)
                        aaid = bundle.getString("aaid") ?: ""
                        saveAAID(aaid)
                        // Bundle.getInt yields 0 when the service did not put a "pid" entry.
                        val pid = bundle.getInt("pid")
                        stopService(context, pid)
                    } else if (msg.what == OAIDLoadService.MSG_EVENT) {
                        val bundle = msg.data
                        val event = bundle.getString("event") ?: OAIDInitEvent.ON_INIT.name
                        val result = bundle.getString("result") ?: ""
                        val message = bundle.getString("msg") ?: ""
                        mListener?.onEvent(OAIDInitEvent.valueOf(event), result, message)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        // Passed as replyTo in the request, so the service's answers reach the handler above.
        messenger = Messenger(handler)

        serviceConn = object : ServiceConnection {
            // The request carries the resolved cert and the directlyCall flag, taken from
            // initOAID's callHMS.
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                val messager = Messenger(service)
                val msgSend = Message.obtain()
                msgSend.what = OAIDLoadService.MSG_REQUEST
                val bundle = Bundle()
                bundle.putString("cert", useCert)
                bundle.putBoolean(OAIDLoadService.KEY_DIRECTLY_CALL, directlyCall)
                msgSend.data = bundle
                msgSend.replyTo = messenger
                try {
                    messager.send(msgSend)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                val pid = Process.myPid()
                LogUtil.d("oaid-client onServiceConnected, main process id: $pid")
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                // serviceStop is set by stopService before it unbinds, so an expected shutdown is
                // not reported as a connection error.
                if (!serviceStop) {
                    mListener?.onEvent(
                        OAIDInitEvent.SERVICE_CONNECTION_ERROR,
                        "",
                        "service disconnected without stop"
                    )
                }
            }
        }
        try {
            val intent = Intent(context, OAIDLoadService::class.java)
            if (serviceConn != null) {
                // If bindService returns false, the exception below is caught at once and reported
                // as INIT_RESULT "fail" with ERROR_UNKNOWN.
                val bound = context.bindService(
                    intent, serviceConn as ServiceConnection, Context.BIND_AUTO_CREATE
                )
                serviceStop = false
                if (!bound) {
                    throw IllegalStateException("bind oaid load service failed")
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            mListener?.onEvent(
                OAIDInitEvent.INIT_RESULT, "fail", e.message ?: "bind oaid load service failed"
            )
            fillingErrorId(OAIDErrorCode.ERROR_UNKNOWN)
        }
    }

    /**
     * serviceStop must be set first so a disconnect callback during teardown counts as expected.
     * Failures are only printed, and the pid is killed only if unbind and stop did not throw.
     */
    internal fun stopService(context: Context, pid: Int) {
        try {
            serviceStop = true
            val intent = Intent(context, OAIDLoadService::class.java)
            if (serviceConn != null) {
                context.unbindService(serviceConn as ServiceConnection)
            }
            context.stopService(intent)
            Process.killProcess(pid)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Calls the static MdidSdkHelper.InitCert(Context, String) with a null receiver. A missing
     * class or an unreadable cert file records ERROR_INIT_CER, but initSDK still runs afterwards.
     */
    private fun initCert(context: Context, cert: String?) {
        try {
            val certHelper: Class<*>? = Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
            val initCert: Method? = certHelper?.getMethod("InitCert", Context::class.java, String::class.java)
            if (initCert != null) {
                initCert.invoke(
                    null, context, if (cert == null || cert.isBlank()) {
                        FileUtil.readCert(context, context.applicationInfo.packageName + ".cert.pem")
                    } else {
                        cert
                    }
                )
            }
        } catch (e: Throwable) {
            LogUtil.w("init cert error", e)
            fillingErrorId(OAIDErrorCode.ERROR_INIT_CER)
        }
    }

    /**
     * Resolves the SDK classes, installs a proxy listener that stores the ids when the SDK calls
     * back, and then reports the InitSdk return code as INIT_RESULT.
     */
    private fun initSDK(context: Context) {
        var initCode = 0

        // The newer interface name is tried first. Only a ClassNotFoundException from the older
        // name ends in null here.
        val iIdentifierListenerClz = try {
            Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener")
        } catch (e: Exception) {
            try {
                // Fall back to the older listener package name
                Class.forName("com.bun.supplier.IIdentifierListener")
            } catch (e1: ClassNotFoundException) {
                LogUtil.e("IIdentifierListener not found", e1)
                null
            }
        }


        val certHelperClz = try {
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
        } catch (e: ClassNotFoundException) {
            LogUtil.w("MdidSdkHelper not found", e)
            null
        }


        // If either class is missing, the method returns with ERROR_NO_CLASS_DEF and sends no
        // INIT_RESULT event.
        if (iIdentifierListenerClz == null || certHelperClz == null) {
            fillingErrorId(OAIDErrorCode.ERROR_NO_CLASS_DEF)
            return
        }
        // If the static field cannot be read, the version stays 0 and is still reported.
        var SDKVersionCode = 0
        try {
            val field = certHelperClz.getDeclaredField("SDK_VERSION_CODE")
            field.isAccessible = true
            SDKVersionCode = field.getInt(null)
        } catch (e: Throwable) {
        }
        mListener?.onEvent(OAIDInitEvent.ON_GET_VERSION, "", SDKVersionCode.toString())

        try {
            // Every interface method runs this same body and returns null. Two callback shapes are
            // handled: with one argument the supplier is asked isSupported(), and with two, e.g.
            // [true, supplier], args[0] is the flag and args[1] the supplier.
            val proxyInstance = Proxy.newProxyInstance(
                iIdentifierListenerClz.classLoader, arrayOf(iIdentifierListenerClz)
            ) { _, _, args ->
                try {
                    val supplier = if (args.size < 2) {
                        args[0]!!
                    } else {
                        args[1]!!
                    }
                    val supplierClass = supplier.javaClass
                    val supported = if (args.size < 2) {
                        supplierClass.getMethod("isSupported").invoke(supplier) as? Boolean ?: false
                    } else {
                        args[0] as? Boolean ?: false
                    }
                    if (supported) {
                        mListener?.onEvent(OAIDInitEvent.ON_GET_OAID, "", "get oaid.")
                        oaid = supplierClass.getMethod("getOAID").invoke(supplier) as String
                        saveOAID(oaid)
                        // Failures to read the vaid or aaid are ignored, which leaves those fields
                        // as they were.
                        try {
                            vaid = supplierClass.getMethod("getVAID").invoke(supplier) as String
                            saveVAID(vaid)
                            aaid = supplierClass.getMethod("getAAID").invoke(supplier) as String
                            saveAAID(aaid)
                        } catch (_: Throwable) {
                        }
                        mListener?.onEvent(
                            OAIDInitEvent.OAID_RESULT,
                            if (oaid.isValid()) "success" else "fail",
                            "oaid result: ${oaid}"
                        )
                    } else {
                        fillingErrorId(OAIDErrorCode.ERROR_NOT_SUPPORT)
                    }
                } catch (e: Throwable) {
                    // initCode is captured by reference. If the callback fails before InitSdk has
                    // returned, it is still 0 and the markers become "error_0"; later failures
                    // carry the returned code.
                    fillingErrorId(initCode)
                    LogUtil.e("get oaid error", e)
                }
                null
            }
            // The three-argument InitSdk is tried first, then the six-argument form with all four
            // flags true. If both fail, ERROR_INIT_SDK is recorded and initCode stays 0.
            initCode = try {
                certHelperClz.getMethod(
                    "InitSdk", Context::class.java,
                    Boolean::class.javaPrimitiveType, iIdentifierListenerClz
                ).invoke(null, context, true, proxyInstance) as Int
            } catch (e: Exception) {
                certHelperClz.getMethod(
                    "InitSdk", Context::class.java,
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    iIdentifierListenerClz
                )
                    .invoke(null, context, true, true, true, true, proxyInstance) as Int
            }
        } catch (e: Throwable) {
            LogUtil.w("init oaid sdk error", e)
            fillingErrorId(OAIDErrorCode.ERROR_INIT_SDK)
        }

        // Only the remark text depends on this mapping. Below, only 1008610 counts as "success"
        // and 1008614 as "unknown"; everything else, including 0 after a reflection failure, is
        // "fail".
        val remark = when (initCode) {
            1008610 -> "成功"
            1008611 -> "不支持的厂商"
            1008612 -> "不支持设备"
            1008613 -> "加载配置文件出错"
            1008614 -> "回调中"
            1008615 -> "反射出错"
            1008616 -> "oaid证书异常"
            else -> "其他原因"
        }

        LogUtil.d(remark)
        mListener?.onEvent(
            OAIDInitEvent.INIT_RESULT,
            if (initCode == 1008610) "success" else if (initCode == 1008614) "unknown" else "fail",
            "init result: $remark"
        )
    }

    internal fun saveOAID(oaid: String) {
        // OAID_CHANGE fires whenever the incoming id differs from the stored one. This includes
        // the first run, when the stored id is empty, and incoming "error_" markers, even though
        // those are never persisted.
        val local = SPUtil.getOAID()
        if (oaid != local) {
            mListener?.onEvent(OAIDInitEvent.OAID_CHANGE, "", "$local->$oaid")
        }
        if (oaid.isValid()) {
            SPUtil.saveOAID(oaid)
        }
    }

    internal fun saveVAID(vaid: String) {
        if (vaid.isValid()) {
            SPUtil.saveVAID(vaid)
        }
    }

    internal fun saveAAID(aaid: String) {
        if (aaid.isValid()) {
            SPUtil.saveAAID(aaid)
        }
    }

    /**
     * Looser than oaidInvalidCheck: an all-zero id such as "00000000-0000" passes here, so it is
     * persisted and reported as a success.
     */
    private fun String.isValid() = isNotEmpty() && !startsWith("error_")

    /**
     * Written by the init thread or the main-thread handler; the getters read these fields only
     * when SPUtil has nothing stored.
     */
    internal var oaid: String = ""

    internal var vaid: String = ""

    internal var aaid: String = ""

    /**
     * True only between stopService and the next bind attempt, which resets it to false.
     */
    internal var serviceStop = false

    /**
     * All three fields get the same marker; for example, code 0 gives "error_0" in each. The
     * persisted ids are left unchanged.
     */
    private fun fillingErrorId(errCode: Int) {
        oaid = "error_${errCode}"
        vaid = "error_${errCode}"
        aaid = "error_${errCode}"
    }

    /**
     * messenger is shared with the service connection as the reply target; mListener is set once
     * per process by initOAID.
     */
    internal var messenger: Messenger? = null
    internal var mListener: IOAIDInitListener? = null
}
