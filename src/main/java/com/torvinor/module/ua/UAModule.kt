/*
 * Implements the UA module interface. It shows the user agreement screen, reports the outcome to a
 * caller's callback, and builds the current URLs of four agreement types from UAContext. A show
 * request registers its callback with CallbackManager and passes it to UserAgreementHandler. If
 * skipUA is set, onSkip is called at once instead and nothing is registered. The nested Dispatcher
 * turns string-named calls with JSON parameters into these methods and answers unknown names with
 * an error. Every member first defers to a RuntimeDirector under its own index, using the
 * dispatcher's own m__m inside Dispatcher and the module's elsewhere.
 */
package com.torvinor.module.ua

import android.app.Application
import com.torvinor.module.ua.constants.AgreementType
import com.torvinor.module.ua.constants.UADomain
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IUAModuleInternal
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

object UAModule : IUAModuleInternal {

    //自动化测试时跳过UA
    private var skipUA: Boolean = false
    /**
     * The flag is only stored here. show, showWithParams and showWithToken read it, and it stays
     * set until it is changed again.
     */
    override fun setSkipFlag(skip: Boolean): Unit {
        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, skip)
                return
            }
        }
        skipUA = skip
    }

    override fun setEnable(enable: Boolean) {
        m__m?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, enable)
                return
            }
        }
        // The flag goes straight to the handler singleton; UAModule keeps no copy of it.
        UserAgreementHandler.getInstance().setEnable(enable)
    }

    override fun showWithToken(params: String?, callback: IUAModule.IUACallback): Unit {
        m__m?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, params, callback)
                return
            }
        }
        // On skip, onSkip gets a fixed reason and the callback is never registered with
        // CallbackManager.
        if (skipUA) {
            callback.onSkip("auto test skip")
        } else {
            // The callback is registered with CallbackManager before the handler starts, and it is
            // also handed to the handler directly.
            CallbackManager.registerCallback(callback)
            UserAgreementHandler.getInstance().showWithToken(params, callback)
        }
    }

    override fun setDataReporter(reporter: (isFirst: Boolean?, hasUa: Boolean?, jsonData: Any?) -> Unit) {
        m__m?.let {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, reporter)
                return
            }
        }
        // The reporter is stored on UserAgreementHandler's class-level dataReporter, replacing any
        // earlier reporter for all callers.
        UserAgreementHandler.dataReporter = reporter
    }

    override fun init(context: Application) {
        m__m?.let {
            if (it.isRedirect(12)) {
                it.invocationDispatch(12, this, context)
                return
            }
        }

    }

    override fun hide(): Unit {
        m__m?.let {
            if (it.isRedirect(4)) {
                it.invocationDispatch(4, this, *ArrayHelper.EMPTY)
                return
            }
        }
        UserAgreementHandler.getInstance().hide()
    }

    override fun show(callback: IUAModule.IUACallback): Unit {
        m__m?.let {
            if (it.isRedirect(5)) {
                it.invocationDispatch(5, this, callback)
                return
            }
        }
        // The dispatcher's show wrapper also lands here, so a skip reaches the wrapper's onSkip
        // and yields code 1.
        if (skipUA) {
            callback.onSkip("auto test skip")
        } else {
            CallbackManager.registerCallback(callback)
            UserAgreementHandler.getInstance().showUserAgreement(callback)
        }
    }

    /**
     * 通过 Dispatcher 调用
     */
    fun show(callback: IInvokeCallback, obj: Any?, test: String): Unit {
        m__m?.let {
            if (it.isRedirect(6)) {
                it.invocationDispatch(6, this, callback, obj, test)
                return
            }
        }
        // The invoke callback hears the result as the launch module's showUserAgreement reports it:
        // 0 accepted, -1 refused, 1 skipped; obj and test are not used by this wrapper.
        show(object : IUAModule.IUACallback {
            override fun onShown() {
                // Inside the adapter, m__m resolves to UAModule.m__m. Its indices 0 to 3 overlap
                // those of setSkipFlag through setDataReporter, and the adapter object, not
                // UAModule, is the receiver passed to the director.
                m__m?.let {
                    if (it.isRedirect(0)) {
                        it.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                        return
                    }
                }
            }

            override fun onSkip(reason: String) {
                m__m?.let {
                    if (it.isRedirect(1)) {
                        it.invocationDispatch(1, this, reason)
                        return
                    }
                }
                // Only the skip path clears CallbackManager here; accept and refuse leave the
                // registered callback in place.
                CallbackManager.clearCallback()
                callback.callback(1, "agree user agreement | not updated")
            }

            override fun onAccept() {
                m__m?.let {
                    if (it.isRedirect(2)) {
                        it.invocationDispatch(2, this, *ArrayHelper.EMPTY)
                        return
                    }
                }
                callback.callback(0, "agree user agreement")
            }

            override fun onRefuse() {
                m__m?.let {
                    if (it.isRedirect(3)) {
                        it.invocationDispatch(3, this, *ArrayHelper.EMPTY)
                        return
                    }
                }
                callback.callback(-1, "refuse user agreement")
            }
        })
    }

    override fun showWithParams(params: String?, callback: IUAModule.IUACallback): Unit {
        m__m?.let {
            if (it.isRedirect(7)) {
                it.invocationDispatch(7, this, params, callback)
                return
            }
        }
        if (skipUA) {
            callback.onSkip("auto test skip")
        } else {

            CallbackManager.registerCallback(callback)
            UserAgreementHandler.getInstance().showUserAgreementWithParams(params, callback)
        }
    }

    override fun getCurrentUserAgreementUrl(): String {
        m__m?.let {
            if (it.isRedirect(8)) {
                return it.invocationDispatch(8, this, *ArrayHelper.EMPTY) as String
            }
        }
        // The URL is built fresh on each call from UAContext, so a changed appId or language shows
        // up in the next URL. The channel is the decimal text of channelId, for example "3" for
        // client type 8. The other three URL getters differ only in the agreement type.
        return UADomain.getAgreementUrl(
            protocol = AgreementType.USER_AGREEMENT,
            appId = UAContext.appId,
            lang = UAContext.language,
            channel = "${UAContext.channelId}".ifEmpty { "0.0.0" },
            gameBiz = UAContext.gameBiz
        )
    }

    override fun getCurrentPrivacyAgreementUrl(): String {
        m__m?.let {
            if (it.isRedirect(9)) {
                return it.invocationDispatch(9, this, *ArrayHelper.EMPTY) as String
            }
        }
        return UADomain.getAgreementUrl(
            protocol = AgreementType.PRIVATE_AGREEMENT,
            appId = UAContext.appId,
            lang = UAContext.language,
            channel = "${UAContext.channelId}".ifEmpty { "0.0.0" },
            gameBiz = UAContext.gameBiz
        )
    }

    override fun getCurrentMinorsAgreementUrl(): String {
        m__m?.let {
            if (it.isRedirect(10)) {
                return it.invocationDispatch(10, this, *ArrayHelper.EMPTY) as String
            }
        }
        return UADomain.getAgreementUrl(
            protocol = AgreementType.MINORS_AGREEMENT,
            appId = UAContext.appId,
            lang = UAContext.language,
            channel = "${UAContext.channelId}".ifEmpty { "0.0.0" },
            gameBiz = UAContext.gameBiz
        )

    }

    override fun getCurrentThirdPartyAgreementUrl(): String {
        m__m?.let {
            if (it.isRedirect(11)) {
                return it.invocationDispatch(11, this, *ArrayHelper.EMPTY) as String
            }
        }
        return UADomain.getAgreementUrl(
            protocol = AgreementType.THIRD_PRIVACY,
            appId = UAContext.appId,
            lang = UAContext.language,
            channel = "${UAContext.channelId}".ifEmpty { "0.0.0" },
            gameBiz = UAContext.gameBiz
        )

    }

    override fun setEnvironment(env: Int): Unit {
        m__m?.let {
            if (it.isRedirect(13)) {
                it.invocationDispatch(13, this, env)
                return
            }
        }
        // The Int environment is passed on as decimal text, for example 2 becomes "2". This method
        // itself does not write UAContext.env.
        UserAgreementHandler.getInstance().setEnv("$env")
    }

    override fun setLanguage(lang: String): Unit {
        m__m?.let {
            if (it.isRedirect(14)) {
                it.invocationDispatch(14, this, lang)
                return
            }
        }
        // The language goes to the handler. This method itself does not write UAContext.language,
        // which the URL getters read.
        UserAgreementHandler.getInstance().setLanguage(lang)
    }

    /**
     * Maps string function names with JSON parameters onto UAModule calls. Results are reported
     * through a DefaultInvokeCallback built from the caller's index.
     */
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            m__m?.let {
                if (it.isRedirect(0)) {
                    it.invocationDispatch(0, this, functionName, params, index)
                    return
                }
            }
            // A null params becomes an empty string, which JSONObject rejects, so it ends up as an
            // empty object like any malformed input.
            val args = params ?: ""

            val argObj: JSONObject = try {
                JSONObject(args)
            } catch (e: Exception) {
                JSONObject()
            }

            when (functionName) {
                "show_user_agreement" -> {
                    // Only show_user_agreement is handled. obj and test are read with opt, so
                    // missing keys give null and an empty string instead of an error.
                    show(
                        DefaultInvokeCallback(index, functionName),
                        argObj.opt("obj"),
                        argObj.optString("test")
                    )
                }
                else -> {
                    // With a negative index, no callback is built and an unknown name is dropped
                    // without a reply. Otherwise the reply carries INVOKE_NO_SUCH_METHOD and the
                    // name.
                    if (index >= 0) {
                        DefaultInvokeCallback(
                            index,
                            ""
                        ).callback(IInvokeCallback.INVOKE_NO_SUCH_METHOD, "no such method: $functionName found in combo.")
                    }
                }
            }

        }

        override fun invokeReturn(functionName: String, params: String?): String {
            m__m?.let {
                if (it.isRedirect(1)) {
                    return it.invocationDispatch(
                        1,
                        this,
                        functionName,
                        params
                    ) as String
                }
            }
            val args = params ?: ""
            val argObj: JSONObject = try {
                JSONObject(args)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {

                else -> {
                    // No name is handled here, so without a redirect every call returns JSON text
                    // with ret -10 and the dispatcher's class name.
                    return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
                }
            }
        }

        /**
         * This is the dispatcher's own director slot, separate from UAModule.m__m. It uses index 0
         * for invoke and 1 for invokeReturn.
         */
        @JvmField
        var m__m: RuntimeDirector? = null

    }

    /**
     * Used by every UAModule method under indices 0 to 14, and by the adapter object in the
     * dispatcher's show path.
     */
    @JvmField
    var m__m: RuntimeDirector? = null
}
