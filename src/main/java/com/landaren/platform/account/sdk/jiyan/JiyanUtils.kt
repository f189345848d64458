/*
 * Runs a GeeTest captcha in custom-flow mode and reports the outcome through GeeVerifyCallback.
 * checkAigis and riskGeeTest both require an AigisEntity with mmtType 1 before they call
 * startGeeTest. startGeeTest builds a fresh GT3GeetestUtils for each run, configures it and starts
 * the flow. The private GeeTestCallback carries the outcome back, and each entry point shapes the
 * success string its own way. Only checkAigis sets startTimeStamp and reports elapsed time to the
 * registered listener.
 */
package com.landaren.platform.account.sdk.jiyan

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.geetest.sdk.GT3ConfigBean
import com.geetest.sdk.GT3ErrorBean
import com.geetest.sdk.GT3GeetestUtils
import com.geetest.sdk.GT3Listener
import com.geetest.sdk.utils.GT3ServiceNode
import com.google.gson.Gson
import com.landaren.platform.account.sdk.entity.AigisEntity
import com.landaren.platform.account.sdk.ui.IPorteGeeVerifyEventListener
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import com.landaren.platform.utilities.toBase64String

object JiyanUtils {
    /**
     * Milliseconds at the start of the latest checkAigis run; every listener duration is measured
     * from it.
     */
    private var startTimeStamp = 0L

    /**
     * Holds one listener at a time; registering again replaces it.
     */
    internal var listener: IPorteGeeVerifyEventListener? = null

    /**
     * Runs once, on first access to the object, and reports the GeeTest library version.
     */
    init {
        PorteH5logUtils.report(
            "jiyan",
            "init",
            hashMapOf(
                "third_version" to GT3GeetestUtils.getVersion()
            )
        )
    }

    fun registerGeeVerifyEventListener(listener: IPorteGeeVerifyEventListener) {
        this.listener = listener
    }

    fun checkAigis(activity: Activity, aigisJson: String?, callback: GeeVerifyCallback) {
        var aigisEntity: AigisEntity? = null
        try {
            // Parse failures are only logged, so bad or null JSON falls through to the mmtType
            // check below as a null entity.
            aigisEntity = Gson().fromJson(aigisJson, AigisEntity::class.java)
        } catch (ex: Exception) {
            PorteLogUtils.reportWarning(ex.message)
        }
        // Any entity without mmtType 1 fails at once with the same code and message as a captcha
        // error, and the captcha is never shown.
        if (aigisEntity == null || aigisEntity.mmtType != 1) {
            PorteLogUtils.reportWarning("GeeTest onError : type[${aigisEntity?.mmtType}]")
            callback.onFailed(-20052, "智能验证码失败，请重试")
            return
        }

        startTimeStamp = System.currentTimeMillis()

        startGeeTest(activity, aigisEntity, object : GeeTestCallback {
            override fun onSuccess(result: String) {
                // For example, sessionId "s1" gives "s1;" followed by the toBase64String form of
                // the result. If encoding throws, ret is "" with no session prefix.
                val ret = try {
                    aigisEntity.sessionId + ";" + result.toByteArray().toBase64String()
                } catch (ex: Exception) {
                    PorteLogUtils.reportWarning(ex.message)
                    ""
                }
                callback.onSuccess(ret)
                // The listener is told after the caller, with the action always "login" and the
                // elapsed milliseconds as a string.
                listener?.onSuccess(
                    actionType = "login",
                    duration = (System.currentTimeMillis() - startTimeStamp).toString()
                )
            }

            override fun onFailed(code: Int, msg: String) {
                callback.onFailed(code, msg)
                listener?.onFailed(
                    actionType = "login",
                    duration = (System.currentTimeMillis() - startTimeStamp).toString()
                )
            }

            override fun onClosed() {
                callback.onCancel()
                listener?.onCancel(
                    actionType = "login",
                    duration = (System.currentTimeMillis() - startTimeStamp).toString()
                )
            }
        })
    }

    /**
     * The caller supplies an already-parsed entity. On success the caller gets only the encoded
     * result, without any session prefix. No timing or listener event is produced.
     */
    fun riskGeeTest(activity: Activity, aigisEntity: AigisEntity?, callback: GeeVerifyCallback) {
        if (aigisEntity == null || aigisEntity.mmtType != 1) {
            PorteLogUtils.reportWarning("GeeTest onError : type[${aigisEntity?.mmtType}]")
            callback.onFailed(-20052, "智能验证码失败，请重试")
            return
        }

        startGeeTest(activity, aigisEntity, object : GeeTestCallback {
            override fun onSuccess(result: String) {
                val ret = try {
                    result.toByteArray().toBase64String()
                } catch (ex: Exception) {
                    PorteLogUtils.reportWarning(ex.message)
                    ""
                }
                callback.onSuccess(ret)
            }

            override fun onFailed(code: Int, msg: String) {
                callback.onFailed(code, msg)
            }

            override fun onClosed() {
                callback.onCancel()
            }
        })
    }

    /**
     * Configures the dialog for pattern 1, 10-second load and WebView timeouts, the IPv6 node and
     * no dismissal on outside touches. It then starts the custom flow, so the challenge data is
     * handed over only in onButtonClick.
     */
    private fun startGeeTest(
        activity: Activity,
        aigisBean: AigisEntity,
        callback: GeeTestCallback
    ) {
        val geeTestUtils = GT3GeetestUtils(activity)
        val configBean = GT3ConfigBean()
        // 设置验证模式
        configBean.setPattern(1)
        // 点击灰色区域不消失
        configBean.setCanceledOnTouchOutside(false)
        // 语言为null
        configBean.setLang(null)
        // 加载超时时间，单位毫秒
        configBean.setTimeout(10000)
        // webview请求超时，单位毫秒
        configBean.setWebviewTimeout(10000)
        // 设置 ipv6
        configBean.setGt3ServiceNode(GT3ServiceNode.NODE_IPV6)

        // 设置回调监听
        configBean.setListener(object : GT3Listener() {
            /**
             * 验证结果返回
             */
            override fun onDialogResult(result: String) {
                // Teardown happens here before the result is forwarded. The failure and close
                // paths forward without it.
                geeTestUtils.dismissGeetestDialog()
                geeTestUtils.destory()
                callback.onSuccess(result)
            }

            // Left empty because the verification result arrives through onDialogResult.
            override fun onSuccess(s: String) {
            }

            /**
             * 验证完成失败
             */
            override fun onFailed(gt3ErrorBean: GT3ErrorBean) {
                // Every GeeTest error collapses into one code and message; the error detail goes
                // only to the log.
                PorteLogUtils.reportWarning("GeeTest onError :$gt3ErrorBean")
                callback.onFailed(-20052, "智能验证码失败，请重试")
            }

            /**
             * 验证窗口关闭
             */
            override fun onClosed(closeType: Int) {
                callback.onClosed()
            }

            /**
             * 将api1的数据交给sdk，再开始验证
             */
            override fun onButtonClick() {
                // The api1 data must be set on the config before getGeetest, which starts the
                // challenge using it.
                configBean.setApi1Json(aigisBean.toJSON())
                geeTestUtils.getGeetest()
            }

            /**
             * 数据统计
             */
            override fun onStatistics(result: String) {
            }

            override fun onReceiveCaptchaCode(code: Int) {
            }

            /**
             * 验证对话框显示之前增加的处理
             * 注：在该回调增加的操作，需要在actionAfterDialogShow中删除
             *
             */
            override fun actionBeforeDialogShow(dialog: Dialog) {
                // Keeps the dialog unfocusable while it is shown, so its window does not take
                // focus before the immersive flags below are applied.
                val window = dialog.window
                window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
            }

            /**
             * 验证对话框显示之后的处理
             *
             */
            override fun actionAfterDialogShow(dialog: Dialog) {
                // Hides the status and navigation bars on the dialog and keeps them hidden with
                // sticky immersive mode.
                dialog.window?.decorView?.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Undoes the flag set in actionBeforeDialogShow, as the note there requires, so
                // the dialog can take input.
                dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                // layoutInDisplayCutoutMode exists only from API 28, so older devices skip cutout
                // handling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    dialog.window?.attributes.apply {
                        this?.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    }
                    // Assigning the attributes back makes the window apply the changed cutout
                    // mode.
                    dialog.window?.attributes = dialog.window?.attributes
                }
            }
        })

        // init must see the finished config, listener included, before startCustomFlow runs.
        geeTestUtils.init(configBean)

        geeTestUtils.startCustomFlow()
    }

    interface GeeVerifyCallback {
        /**
         * The default "" lets an implementation be called without a value.
         */
        fun onSuccess(aigis: String? = "")
        fun onCancel()
        fun onFailed(code: Int, msg: String)
    }

    /**
     * Internal bridge from the GeeTest listener to the two entry points, each of which adapts it
     * to GeeVerifyCallback.
     */
    private interface GeeTestCallback {
        fun onSuccess(result: String)
        fun onClosed()
        fun onFailed(code: Int, msg: String)
    }
}
