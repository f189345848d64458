/*
 * Process-wide registry, held in a singleton object, for host-supplied UI: web, dialog, toast,
 * reactivate and real-name handlers plus a risk listener. Each register call replaces the previous
 * value, and each unregister sets it to null. SDK code reads the internal fields and treats null
 * as nothing registered. initCustomModule loads a custom module class by name and calls its init,
 * which gives that class a chance to register handlers itself. Any failure there is reported, not
 * thrown.
 */
package com.landaren.platform.account.sdk.ui

import android.app.Activity
import android.content.Context

import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaRen.support.utils.ReflectionUtils

object PorteCustomUIHelper {

    internal var webHandler: ((Context, String, Boolean, IPorteWebEventListener) -> Unit)? = null
    internal var dialogHandler: (
        (
        Context, PorteCustomDialogType, String, String, String, String, IPorteDialogEventListener
    ) -> Unit)? = null
    internal var toastHandler: ((Context, String) -> Unit)? = null
    internal var reactivateViewHandler: (
        (Activity, LoginType, String?, String?, String?, String?, IPorteReactivateEventListener) -> Unit)? =
        null
    internal var realNameViewHandler: ((Activity, LoginType?, IPorteRealNameEventListener) -> Unit)? =
        null
    /**
     * Writable only through registerRiskEventListener and unRegisterRiskEventListener; registering
     * null has the same effect as unregistering.
     */
    internal var riskEventListener: IPorteRiskEventListener? = null
        private set
    /**
     * Defaults to true until setLoginRealNameEnable changes it; the setter is private, so the
     * public method is the only way to change it.
     */
    internal var isLoginRealNameEnable : Boolean = true
        private set

    fun setLoginRealNameEnable(enable: Boolean) {
        isLoginRealNameEnable = enable
    }

    internal fun initCustomModule() {
        // Catching Throwable means a missing class or a failing init, errors included, never
        // escapes. The stack trace is printed, and the message, which may be null, is reported
        // under info/init_custom_module.
        try {
            ReflectionUtils.newInstance("com.rentezo.ui.custom.PorteCustomModule").let {
                ReflectionUtils.invokeMethod(it, "init", null, null)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            PorteH5logUtils.report(
                module = "info", function = "init_custom_module", extraData = hashMapOf(
                    "error" to e.message
                )
            )
        }

    }

    fun registerWebHandler(webHandler: (Context, String, Boolean, IPorteWebEventListener) -> Unit) {
        PorteCustomUIHelper.webHandler = webHandler
    }

    fun unRegisterWebHandler() {
        this.webHandler = null
    }

    fun registerDialogHandler(
        dialogHandler: (
            Context, PorteCustomDialogType, String, String, String, String, IPorteDialogEventListener
        ) -> Unit
    ) {
        this.dialogHandler = dialogHandler
    }

    fun unRegisterDialogHandler() {
        this.dialogHandler = null
    }

    fun registerToastHandler(toastHandler: (Context, String) -> Unit) {
        this.toastHandler = toastHandler
    }

    fun unRegisterToastHandler() {
        this.toastHandler = null
    }

    internal fun showToast(context: Context, msg: String) {
        // Without a registered toast handler the message is dropped silently.
        toastHandler?.invoke(context, msg)
    }

    // 注册自定义的重新激活弹框的方法
    fun registerReactivateViewHandler(
        reactivateViewHandler: (Activity, LoginType, String?, String?, String?, String?, IPorteReactivateEventListener) -> Unit
    ) {
        this.reactivateViewHandler = reactivateViewHandler
    }

    // 注销自定义的重新激活弹框的方法
    fun unRegisterReactivateViewHandler() {
        this.reactivateViewHandler = null
    }

    fun registerRealNameViewHandler(realNameHandler:(Activity, LoginType?, IPorteRealNameEventListener)->Unit){
        this.realNameViewHandler = realNameHandler
    }

    fun unRegisterRealNameViewHandler(){
        this.realNameViewHandler = null
    }

    fun registerRiskEventListener(listener: IPorteRiskEventListener?) {
        riskEventListener = listener
    }

    fun unRegisterRiskEventListener() {
        riskEventListener = null
    }

}
