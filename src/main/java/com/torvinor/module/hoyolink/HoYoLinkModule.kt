/*
 * Connects the combo framework to the HoYoLink SDK, with init doing all of the module's own work.
 * init attaches the application and registers a launch listener that forwards any non-empty launch
 * URI to the attribution provider as launch_app_uri. It then picks the SDK area from the package
 * area and applies the float icon colors read from string resources. The game lifecycle,
 * environment and language callbacks do nothing beyond the director check, and the nested
 * Dispatcher answers every call by name with a no-such-method result. The module, the Dispatcher
 * and the listener each have their own m__m director, and each hands a call over when its director
 * claims that method's index.
 */
package com.torvinor.module.hoyolink

import android.app.Application
import android.net.Uri
import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IHoYoLinkModuleInternal
import com.landaren.combo.utils.PackageAreaEnvUtils
import com.landaren.combo.base.IInvokeCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.sdk.hoyolink.internal.HoYoLinkConfig as HoYoLinkSDK
import com.landaren.sdk.hoyolink.const_.Area
import com.landaren.sdk.hoyolink.const_.IAppLaunchEvent
import com.landaren.sdk.hoyolink.const_.LaunchType
import org.json.JSONObject

/**
 * HoYoLink 浮标模块
 */
object HoYoLinkModule : IHoYoLinkModuleInternal {

    /**
     * The module's director is asked about indices 0 to 4 for the game callbacks, 5 for init, 6
     * for setEnvironment and 7 for setLanguage. These indices are separate from the Dispatcher's
     * and the listener's.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * No function names are handled here, so both entry points report that the requested function
     * does not exist.
     */
    object Dispatcher : IComboDispatcher {

        @JvmField
        var m__m: RuntimeDirector? = null

        override fun invoke(functionName: String, params: String?, index: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(
                    0,
                    this,
                    functionName,
                    params,
                    index
                )
                return
            }
            val paramsData = params ?: ""
            try {
                JSONObject(paramsData)
            } catch (e: java.lang.Exception) {
                JSONObject()
            }
            // Only a non-negative index gets a callback carrying INVOKE_NO_SUCH_METHOD; with a
            // negative index the call ends silently.
            if (index >= 0) {
                DefaultInvokeCallback(index, "").callback(
                    IInvokeCallback.INVOKE_NO_SUCH_METHOD, "no such method: $functionName found in combo."
                )
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                return runtimeDirector.invocationDispatch(1, this, functionName, params) as String
            }
            val paramsData = params ?: ""
            try {
                JSONObject(paramsData)
            } catch (e: java.lang.Exception) {
                JSONObject()
            }
            // This is the synchronous counterpart and returns ret as the string "-10", not a
            // number. For example, functionName "foo" yields the message "no such method: foo
            // found in com.torvinor.module.hoyolink.HoYoLinkModule$Dispatcher".
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
        }
    }

    override fun init(context: Application) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, context)
            return
        }
        HoYoLinkSDK.attachApplication(context)
        HoYoLinkSDK.registerAppLaunchListener(object : IAppLaunchEvent {

            // This is the listener's own director, and its index 0 covers onAppLaunch.
            var m__m: RuntimeDirector? = null

            override fun onAppLaunch(launchType: LaunchType, launchUri: Uri?) {
                val launchEventRuntimeDirector = m__m
                if (launchEventRuntimeDirector != null && launchEventRuntimeDirector.isRedirect(0)) {
                    launchEventRuntimeDirector.invocationDispatch(
                        0,
                        this,
                        launchType,
                        launchUri
                    )
                    return
                }
                // A null URI and an empty string both stop here, so the attribution value is only
                // ever replaced by a non-empty URI and never cleared. If attributionInternal()
                // returns null, the update is skipped.
                val schema = launchUri?.toString()
                if (schema.isNullOrEmpty()) {
                    return
                }
                ComboInternal.attributionInternal()?.updateProviderValue(
                    "launch_app_uri", schema
                )
            }
        })
        val packageArea: String? = PackageAreaEnvUtils.getPackageArea(context)
        // Kotlin's equals on a nullable String is false for null, so a null area lands in the
        // warning branch like any other unknown value, and no area is set here.
        if (packageArea.equals("os")) {
            HoYoLinkSDK.setCurrentArea(Area.OVERSEA);
        } else if (packageArea.equals("cn")) {
            HoYoLinkSDK.setCurrentArea(Area.MAINLAND);
        } else {
            ComboLog.w("get package are error,get result:$packageArea");
        }
        // getIdentifier returns 0 for a missing string resource, and getString(0) then throws. So
        // if either color is missing, setFloatIconColor is skipped entirely and the error is only
        // logged.
        try {
            val bgColorResId = context.resources.getIdentifier(
                "combo_hoyolink_back_button_bg_color",
                "string",
                context.packageName
            )
            var bgColor = context.resources.getString(bgColorResId)
            val textColorResId = context.resources.getIdentifier(
                "combo_hoyolink_back_button_text_color",
                "string",
                context.packageName
            )
            val textColor = context.resources.getString(textColorResId)
            HoYoLinkSDK.setFloatIconColor(bgColor, textColor)
        } catch (e: Exception) {
            ComboLog.e("get resource error", e)
        }
    }

    /**
     * This and the other game callbacks below consult the director and otherwise return at once.
     */
    override fun onGameInitStart() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this)
            return
        }
    }

    override fun onGameInitSuccess() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this)
            return
        }
    }

    override fun onGameEnter(userId: String, region: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, userId, region)
            return
        }
    }

    override fun onGameExit() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this)
            return
        }
    }

    override fun onGameReconnection() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this)
            return
        }
    }

    /**
     * Outside the director, env is ignored.
     */
    override fun setEnvironment(env: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, env)
            return
        }
    }

    /**
     * Outside the director, lang is ignored.
     */
    override fun setLanguage(lang: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, lang)
            return
        }
    }
}
