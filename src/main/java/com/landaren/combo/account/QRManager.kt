/*
 * Runs QR-code login confirmation, from the camera scan through the signed server requests to the
 * confirm screen. open checks that a user is logged in, and on channel 1 that the user is not a
 * guest. It then starts a capture activity found by reflection, whose scan-result callback is a
 * dynamic proxy that forwards to deal. deal sends the scanned text either to passportScan or to
 * pandaScan, which posts a signed "scanQRCode" request. login posts a signed "confirmQRCode"
 * request whose payload comes from getRawData, and showConfirm builds the replaceable confirmation
 * screen. Each method first asks its RuntimeDirector m__m whether its index is redirected and, if
 * so, hands the call off instead of running its body.
 */
package com.landaren.combo.account

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.EnsureTipsDialogUtils
import com.torvinor.module.platform.utils.PlatformTools
import com.landaRen.support.utils.ReflectionUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.login.qr.PorteQRLoginManager
import org.json.JSONObject
import java.io.Serializable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicReference

/**
 * Single shared instance, created only through Holder because the constructor is private.
 */
class QRManager private constructor() : Serializable {

    /**
     * ext is carried unchanged through the scan proxy into deal and the later requests. Any
     * exception while building or starting the scanner is caught and logged, so the scanner just
     * does not open.
     */
    fun open(ext: String?) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, ext)
            return
        }
        // Without user data no scanner is started; the user only sees a "log in first" toast.
        if (SDKData.getInstance().userData == null) {
            ReplaceableUIManager.showToast(
                PlatformTools.getString(
                    "combo_login_first"
                )
            )
            return
        }
        // The guest check applies only to channel 1. The flag must equal true, so a missing
        // "guest" key lets the scan go ahead.
        if (SDKInfo.getChannelId() == 1) {
            if (SDKData.getInstance().userData?.getDataByKey("guest") == true) {
                ReplaceableUIManager.showToast(
                    PlatformTools.getString(
                        "combo_guest_scan_invalid"
                    )
                )
                return
            }
        }
        try {
            // Scanner classes are looked up by name. A missing class or method throws here and
            // ends in the catch below.
            val clzForSDK = ReflectionUtils.getClass("com.torvinor.module.platform.zxing.android.CaptureActivity")
            val intent = Intent(SDKConfig.getInstance().activity, clzForSDK)
            val zxingConfig = ReflectionUtils.newInstance("com.torvinor.module.platform.zxing.bean.ZxingConfig")
            // The primitive Boolean.TYPE is passed so that the lookup matches a
            // setFullScreenScan(boolean) signature rather than one taking a boxed Boolean.
            ReflectionUtils.invokeMethod(
                zxingConfig,
                "setFullScreenScan",
                arrayOf<Class<*>>(java.lang.Boolean.TYPE),
                arrayOf(false)
            )

            // The scan result arrives through a dynamic proxy of ZxingConfig.ScanResult
            ReflectionUtils.invokeMethod(
                zxingConfig,
                "setScanResult",
                arrayOf<Class<*>>(ReflectionUtils.getClass("com.torvinor.module.platform.zxing.bean.ZxingConfig\$ScanResult")),
                arrayOf(
                    ReflectionUtils.newInstanceInterface(
                        QRManager::class.java.classLoader,
                        "com.torvinor.module.platform.zxing.bean.ZxingConfig\$ScanResult",
                        object : ScanResultProxy {
                            // The proxy's own redirect field. Its index 0 is separate from the
                            // outer class's index 0.
                            var m__m: RuntimeDirector? = null

                            override fun invoke(proxy: Any?, method: Method?, args: Array<Any>?): Any? {
                                val rd = m__m
                                if (rd != null && rd.isRedirect(0)) {
                                    return rd.invocationDispatch(0, this, proxy, method, args)
                                }
                                // With no arguments, deal gets null data and a null finish object.
                                // Otherwise args[0] is taken as the scanned text and args[1] as
                                // the object whose onInvalid is later called by reflection.
                                if (args == null) {
                                    deal(null, ext, null)
                                } else {
                                    deal(args[0], ext, args[1])
                                }
                                // Returns null for whichever ScanResult method was called.
                                return null
                            }

                        })
                )
            )

            // UINoticeWords is built through a constructor taking seven Strings, so the seven
            // resource strings below must stay in the order that constructor expects.
            ReflectionUtils.invokeMethod(
                zxingConfig,
                "setNoticeWords",
                arrayOf<Class<*>>(ReflectionUtils.getClass("com.torvinor.module.platform.zxing.bean.UINoticeWords")),
                arrayOf(
                    ReflectionUtils.newInstance(
                        "com.torvinor.module.platform.zxing.bean.UINoticeWords",
                        arrayOf(
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java,
                            String::class.java
                        ),
                        arrayOf(
                            PlatformTools.getString("combo_qrcode_title"),
                            PlatformTools.getString("combo_go_setting"),
                            PlatformTools.getString("combo_qrcode_notice_scan"),
                            PlatformTools.getString("file_upload_setting_camera_title"),
                            PlatformTools.getString("combo_qrcode_notice_permission"),
                            PlatformTools.getString("combo_platform_cancel"),
                            PlatformTools.getString("scan_tips_request_camera_permission")
                        )
                    )
                )
            )

            // The extra's key is read from the scanner's own Constant class, so it stays the same
            // as the key the capture activity reads.
            val key = ReflectionUtils.getStaticFieldValue(
                "com.torvinor.module.platform.zxing.common.Constant",
                "INTENT_ZXING_CONFIG"
            ) as String
            // A config that cannot be cast to Serializable throws ClassCastException, which the
            // catch below logs.
            intent.putExtra(key, zxingConfig as Serializable)

            SDKConfig.getInstance().activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.w("QRManager.open", e)
        }
    }

    private fun deal(data: Any?, ext: String?, scanFinish: Any?) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, data, ext, scanFinish)
            return
        }
        // The passport path needs channel 1 and an enabled passport platform. A null passport
        // internal counts as not enabled and falls through to pandaScan.
        if (SDKInfo.getChannelId() == 1
            && ComboInternal.passportPlatformInternal()?.isEnabled() == true
        ) {
            // data is treated as a String. Empty text, or text the passport platform does not
            // accept as a new-format code, takes the invalid branch.
            if ((data as String?)?.isNotEmpty() == true
                && ComboInternal.passportPlatformInternal()?.isNewQRCode(data) == true
            ) {
                val url = ConfigCenter.currentConfig().url("scanQRCode")
                PorteQRLoginManager.initPandaQRUrl(url)
                passportScan(data, ext, scanFinish)
            } else {
                // Reports the rejected text with tk_code -1 before telling the user.
                KibanaDataReport.getInstance().report(
                    hashMapOf(
                        "module" to "qr",
                        "function" to "deal_url",
                        "tk_code" to -1,
                        "tk_message" to (data as String?)
                    )
                )
                // The scanner's onInvalid is called only from the dialog callback, once the user
                // dismisses it.
                EnsureTipsDialogUtils.show(
                    PlatformTools.getString(
                        "combo_invalid_qrcode"
                    )
                , {
                    ReflectionUtils.invokeMethod(
                        scanFinish,
                        "onInvalid",
                        null,
                        null
                    )
                })
            }
        } else {
            // No format check is made here; pandaScan checks the query parameters itself.
            pandaScan(data, ext, scanFinish)
        }
    }

    private fun pandaScan(data: Any?, ext: String?, scanFinish: Any?) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, data, ext, scanFinish)
            return
        }
        // The holders start as "" and are handed to the response closure. If getQueryParameter
        // throws, for example on a non-hierarchical URI, the values read so far stay and the check
        // below rejects the rest.
        val urlParam = Uri.parse(data as String?)
        val appId = AtomicReference<String?>("")
        val ticket = AtomicReference<String?>("")
        val appName = AtomicReference<String?>("")

        try {
            appId.set(urlParam.getQueryParameter("app_id"))
            ticket.set(urlParam.getQueryParameter("ticket"))
            appName.set(urlParam.getQueryParameter("app_name"))
        } catch (e: Exception) {
        }

        // Accepted only when app_id equals the configured app id as a string and ticket is
        // non-empty. With app id 4, "app_id=4&ticket=abc" passes, while "app_id=04" fails because
        // the strings differ.
        if (TextUtils.isEmpty(appId.get()) || appId.get() != SDKInfo.getEnvInfo().appId.toString()
            || TextUtils.isEmpty(ticket.get())
        ) {
            // The user gets a time-limited toast, and the scanner is told the code is invalid
            // through onInvalid.
            ToastUtils.showWithTimeLimit(
                PlatformTools.getString(
                    "combo_invalid_qrcode"
                )
            )
            ReflectionUtils.invokeMethod(
                scanFinish,
                "onInvalid",
                null,
                null
            )
            return
        }


        val param = hashMapOf<String, Any?>()

        // app_id already equals the configured id's string form, so it converts back to that Int.
        param["app_id"] = appId.get()!!.toInt()
        param["ticket"] = ticket.get()
        param["device"] = SDKInfo.deviceId()
        // Timestamp in whole seconds, for example 1700000000123 ms becomes 1700000000.
        param["ts"] = System.currentTimeMillis() / 1000

        // The signature covers the four fields above. It is added after signing, so it is never
        // part of its own input.
        param["sign"] = Tools.signNew(param, SDKInfo.getEnvInfo().appKey)


        // The response goes to QRManagerPandaScanClosure2 together with the parsed holders and
        // ext, where a null ext becomes "".
        ComboNetClient
            .default()
            .requestWithUrlId("scanQRCode")
            .withRequestConfig {
                it.post(param)
            }
            .enqueue(QRManagerPandaScanClosure2(this, scanFinish, appName, appId, ticket, ext.orEmpty()))
    }

    /**
     * Does nothing when the passport internal is null. Otherwise the status fetch for url reports
     * to QRManagerPassportScanClosure.
     */
    private fun passportScan(url: String, ext: String?, scanFinish: Any?) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, url, ext, scanFinish)
            return
        }
        ComboInternal.passportPlatformInternal()?.fetchQRStatus(
            url,
            QRManagerPassportScanClosure(
                this,
                scanFinish,
                ext.orEmpty()
            )
        )
    }

    /**
     * Sends the final login confirmation for a ticket that a scan has already accepted.
     */
    internal fun login(appId: Int, ticket: String, ext: String?) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, appId, ticket, ext)
            return
        }
        // realExt is "" for both null and empty ext, so the !! below never meets null.
        val realExt = if (TextUtils.isEmpty(ext)) "" else ext
        val payload = hashMapOf<String, Any>(
            "proto" to "Combo",
            "raw" to getRawData(),
            "ext" to realExt!!
        )

        val param = hashMapOf<String, Any?>()

        param["app_id"] = appId
        param["ticket"] = ticket
        param["device"] = SDKInfo.deviceId()
        param["payload"] = payload
        param["ts"] = System.currentTimeMillis() / 1000

        // The signature is computed over a flattened copy: the nested payload is dropped and its
        // fields are added as dotted keys, such as "payload.proto" -> "Combo". param itself is
        // posted with the nested payload plus the sign.
        val raw = HashMap<String, Any?>()
        raw.putAll(param)
        raw.remove("payload")
        raw["payload.proto"] = payload["proto"]
        raw["payload.raw"] = payload["raw"]
        raw["payload.ext"] = payload["ext"]
        param["sign"] = Tools.signNew(raw, SDKInfo.getEnvInfo().appKey)

        ComboNetClient
            .default()
            .requestWithUrlId("confirmQRCode")
            .withRequestConfig {
                it.post(param)
            }
            .enqueue(object : ComboResponseCallback<Any?>() {
                var m__m: RuntimeDirector? = null

                // On success nothing happens beyond the redirect check.
                override fun onSuccess(response: Any?) {
                    val director = m__m
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, response)
                        return
                    }
                }

                // Every failure, whatever errCode is, shows the same "QR code failed" toast.
                override fun onFailure(errCode: Int, t: Throwable) {
                    val director = m__m
                    if (director != null && director.isRedirect(1)) {
                        director.invocationDispatch(1, this, errCode, t)
                        return
                    }
                    ReplaceableUIManager.showToast(
                        PlatformTools.getString(
                            "combo_qrcode_failed"
                        )
                    )
                }
            })
    }

    /**
     * Builds the payload "raw" string: the user data as JSON, merged with any extra values the
     * account channel supplies for QR codes.
     */
    private fun getRawData(): String {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            return director.invocationDispatch(5, this, *ArrayHelper.EMPTY) as String
        }
        (ComboInternal.accountChannelInternal() as ICNChannelModule).run {
            // With no channel extras, the user data is serialized alone. An error is logged and
            // gives "".
            if (this.getQrCodeRawData().isEmpty()) {
                return try {
                    JSONObject(SDKData.getInstance().userData!!.toDataJSON()).toString()
                } catch (e: Exception) {
                    ComboLog.e("get raw data error", e)
                    ""
                }
            } else {
                // Channel values overwrite user values with the same key. If the user data has
                // "uid" 1 and the channel gives "uid" 2, the JSON holds 2. Errors in this branch
                // are not caught here.
                val tmp = SDKData.getInstance().userData!!.toDataJSON().toMutableMap()
                tmp.putAll(this.getQrCodeRawData())
                return JSONObject(tmp).toString()
            }
        }
    }

    internal fun showConfirm(
        notice: String,
        riskNote: String?,
        action: CommonUIManager.IConfirmAction
    ) {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, notice, riskNote, action)
            return
        }
        // The default screen is registered on every call, and then the current implementation is
        // fetched under the same id, so a registered replacement is used when there is one.
        val defaultUI = QRManagerShowConfirmScanConfirmUIEventClosure(
            "Login.ScanConfirmLogin",
            "Login.ScanConfirmLogin"
        )
        ReplaceableUIManager.registerDefaultInterfaceImpl(defaultUI)
        val currentUI = ReplaceableUIManager.getInterfaceEvent("Login.ScanConfirmLogin")
        // The confirm action is also attached to the screen's activity-like lifecycle through
        // QRManagerShowConfirmClosure.
        currentUI.registerActivityLikeListener(QRManagerShowConfirmClosure(action))

        val noticeEle = ComboElementFactory.baseElement(
            "Login.ScanConfirmLogin.Notice",
            QRManagerShowConfirmNoticeElementClosure,
            notice,
            true,
            null
        )
        currentUI.elementsManager().registerElement(noticeEle)

        // The risk note is visible only when it is non-null and non-empty. Otherwise it is
        // registered hidden with "".
        val riskNodeEle = ComboElementFactory.baseElement(
            "Login.ScanConfirmLogin.RiskNote",
            QRManagerShowConfirmRiskElementClosure,
            riskNote ?: "",
            riskNote != null && riskNote.isNotEmpty(),
            null
        )
        currentUI.elementsManager().registerElement(riskNodeEle)

        // Both buttons are bound to the same action. The left one is labelled cancel and the right
        // one confirm login.
        val leftBtnEle = ComboElementFactory.baseElement(
            "Login.ScanConfirmLogin.LeftButton",
            QRManagerShowConfirmLeftBtnElementClosure(action),
            PlatformTools.getString("combo_platform_cancel"),
            true,
            null
        )
        currentUI.elementsManager().registerElement(leftBtnEle)

        val rightBtnEle = ComboElementFactory.baseElement(
            "Login.ScanConfirmLogin.RightButton",
            QRManagerShowConfirmRightBtnElementClosure(action),
            PlatformTools.getString("combo_ensure_login"),
            true,
            null
        )
        currentUI.elementsManager().registerElement(rightBtnEle)

        // Shown only after all four elements are registered, so the screen opens with them in
        // place.
        ReplaceableUIManager.showUserInterface("Login.ScanConfirmLogin")
    }

    companion object {
        /**
         * Redirect field shared by the instance methods (indices 0–6) and getInstance (index 7).
         */
        @JvmField
        var m__m: RuntimeDirector? = null

        @JvmField
        val instance: QRManager = Holder.getHolder()

        fun getInstance(): QRManager {
            val director = m__m
            if (director != null && director.isRedirect(7)) {
                return director.invocationDispatch(7, this, *ArrayHelper.EMPTY) as QRManager
            }
            return instance
        }
    }

    /**
     * Lets the proxy handler itself be Serializable, alongside the config that holds the proxy.
     */
    interface ScanResultProxy : InvocationHandler, Serializable

    //==============================================================================================
    // Instance Holder
    //==============================================================================================

    private object Holder {
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * The one QRManager, created when Holder is first used. getHolder's own redirect uses
         * Holder's field at index 0.
         */
        @JvmField
        val holder = QRManager()

        fun getHolder(): QRManager {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as QRManager
            }
            return holder
        }
    }

}
