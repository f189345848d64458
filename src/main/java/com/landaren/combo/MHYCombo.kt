/*
 * Acts as the public entry point that hands out module interfaces and forwards setup calls. Every
 * method first checks m__m with its own index, 0 to 13 in declaration order; when that index is
 * redirected, it returns the dispatch result and skips its body. Otherwise the module getters
 * fetch the instance from ComboInternal, or from ModulesManager for download. While the launch
 * module reports global auto test, they wrap it in an AutoTestInvocationHandler proxy.
 * setGlobalAutoTest changes that flag, so it only affects getters called afterwards. init reaches
 * the init dispatch module through the same getter, which may itself be proxied.
 */
package com.landaren.combo

import android.text.TextUtils
import com.landaren.combo.base.ICallbackInterceptor
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IAttributionModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IDownloadModule
import com.landaren.combo.interf.IInfoModule
import com.landaren.combo.interf.IInitDispatchModule
import com.landaren.combo.interf.INoticeModule
import com.landaren.combo.interf.IShareModule
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IWaterMarkModule
import com.landaren.combo.interf.IWebViewModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object MHYCombo {

    // Hotfix redirect hook
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Chooses one of two environment setters. With an empty gameBiz, such as init(2, "", lang),
     * only the environment is sent, converted to the string "2". With any non-empty gameBiz, the
     * Int env and gameBiz go together. The language is set in both cases, after the environment.
     */
    fun init(env: Int, gameBiz: String, lang: String) {
        val r = m__m
        if (r != null && r.isRedirect(0)) {
            r.invocationDispatch(0, this, env, gameBiz, lang)
            return
        }
        // Fetched through the public getter rather than from ComboInternal directly, so under auto
        // test these three setters are called on the proxy.
        val initDispatchModule = initDispatchModule()
        if (TextUtils.isEmpty(gameBiz)) {
            initDispatchModule.setEnvironmentForInit(env.toString())
        } else {
            initDispatchModule.setEnvironmentAndGameBizForInit(env, gameBiz)
        }
        initDispatchModule.setLanguageForInit(lang)
    }

    /**
     * The flag is passed on as the text "true" or "false". When ComboInternal has no launch
     * module, the call does nothing, and later getters keep returning unwrapped modules.
     */
    fun setGlobalAutoTest(isOpen: Boolean) {
        val r = m__m
        if (r != null && r.isRedirect(1)) {
            r.invocationDispatch(1, this, isOpen)
            return
        }
        val launchInternal = ComboInternal.launchInternal()
        launchInternal?.setGlobalAutoTest(isOpen.toString())
    }

    @Suppress("UNUSED")
    fun accountModule(): IChannelModule? {
        val r = m__m
        if (r != null && r.isRedirect(2)) {
            // ArrayHelper.EMPTY spreads to no extra arguments, so the dispatcher receives only the
            // index and this. The result is cast to the nullable interface, so a null result
            // passes through.
            return r.invocationDispatch(2, this, *ArrayHelper.EMPTY) as IChannelModule?
        }
        val accountModule = ComboInternal.accountChannelInternal()
        val launchInternal = ComboInternal.launchInternal()
        // Wrapping is decided on each call, so the same getter can return the raw module before
        // the flag is set and a proxy after it.
        if (launchInternal != null && launchInternal.isGlobalAutoTest()) {
            return AutoTestInvocationHandler(accountModule).getProxyInstance() as IChannelModule?
        }
        return accountModule
    }

    @Suppress("UNUSED")
    fun uaModule(): IUAModule? {
        val r = m__m
        if (r != null && r.isRedirect(3)) {
            return r.invocationDispatch(3, this, *ArrayHelper.EMPTY) as IUAModule?
        }
        val uaModule = ComboInternal.uaInternal()
        val launchInternal = ComboInternal.launchInternal()
        if (launchInternal != null && launchInternal.isGlobalAutoTest()) {
            // A missing module stays null under auto test instead of being wrapped.
            return if (uaModule != null) AutoTestInvocationHandler(uaModule).getProxyInstance() as IUAModule? else null
        }
        return uaModule
    }

    @Suppress("UNUSED")
    fun downloadModule(): IDownloadModule? {
        val r = m__m
        if (r != null && r.isRedirect(4)) {
            return r.invocationDispatch(4, this, *ArrayHelper.EMPTY) as IDownloadModule?
        }
        // Unlike the other getters, this module is looked up by the name "download". The nullable
        // cast turns a null lookup into null, while an object of another type throws
        // ClassCastException.
        val downloadModule = ModulesManager.loadModule("download")
                as IDownloadModule?
        val launchInternal = ComboInternal.launchInternal()
        // Same outcome as the other getters, written as one expression: a proxy when auto test is
        // on and the module exists, null when it is missing, and the raw module otherwise.
        return if (launchInternal != null && launchInternal.isGlobalAutoTest())
            if (downloadModule != null)
                AutoTestInvocationHandler(downloadModule).getProxyInstance() as IDownloadModule?
            else null
        else downloadModule
    }

    @Suppress("UNUSED")
    fun noticeModule(): INoticeModule? {
        val r = m__m
        if (r != null && r.isRedirect(5)) {
            return r.invocationDispatch(5, this, *ArrayHelper.EMPTY) as INoticeModule?
        }
        val noticeModule = ComboInternal.noticeInternal()
        val launchInternal = ComboInternal.launchInternal()
        if (launchInternal != null && launchInternal.isGlobalAutoTest()) {
            return if (noticeModule != null) AutoTestInvocationHandler(noticeModule).getProxyInstance() as INoticeModule? else null
        }
        return noticeModule
    }

    @Suppress("UNUSED")
    fun shareModule(): IShareModule? {
        val r = m__m
        if (r != null && r.isRedirect(6)) {
            return r.invocationDispatch(6, this, *ArrayHelper.EMPTY) as IShareModule?
        }
        val shareModule = ComboInternal.shareInternal()
        val launchInternal = ComboInternal.launchInternal()
        if (launchInternal != null && launchInternal.isGlobalAutoTest()) {
            return if (shareModule != null) AutoTestInvocationHandler(shareModule).getProxyInstance() as IShareModule? else null
        }
        return shareModule
    }

    @Suppress("UNUSED")
    fun watermarkModule(): IWaterMarkModule? {
        val r = m__m
        if (r != null && r.isRedirect(7)) {
            return r.invocationDispatch(7, this, *ArrayHelper.EMPTY) as IWaterMarkModule?
        }
        val waterMarkModule = ComboInternal.waterMarkModuleInternal()
        val launchInternal = ComboInternal.launchInternal()
        if (launchInternal != null && launchInternal.isGlobalAutoTest()) {
            return if (waterMarkModule != null) AutoTestInvocationHandler(waterMarkModule).getProxyInstance() as IWaterMarkModule? else null
        }
        return waterMarkModule
    }

    @Suppress("UNUSED")
    fun webViewModule(): IWebViewModule? {
        val r = m__m
        if (r != null && r.isRedirect(8)) {
            return r.invocationDispatch(8, this, *ArrayHelper.EMPTY) as IWebViewModule?
        }
        val webviewModule = ComboInternal.webViewInternal()
        val launchInternal = ComboInternal.launchInternal()
        if (launchInternal != null && launchInternal.isGlobalAutoTest()) {
            return if (webviewModule != null) AutoTestInvocationHandler(webviewModule).getProxyInstance() as IWebViewModule? else null
        }
        return webviewModule
    }

    @Suppress("UNUSED")
    fun info(): IInfoModule? {
        val r = m__m
        if (r != null && r.isRedirect(9)) {
            return r.invocationDispatch(9, this, *ArrayHelper.EMPTY) as IInfoModule?
        }
        val infoModule = ComboInternal.info()
        val launchInternal = ComboInternal.launchInternal()
        if (launchInternal != null && launchInternal.isGlobalAutoTest()) {
            return AutoTestInvocationHandler(infoModule).getProxyInstance() as IInfoModule?
        }
        return infoModule
    }

    @Suppress("UNUSED")
    fun attributionModule(): IAttributionModule? {
        val r = m__m
        if (r != null && r.isRedirect(10)) {
            return r.invocationDispatch(10, this, *ArrayHelper.EMPTY) as IAttributionModule?
        }
        val attributionModule = ComboInternal.attributionInternal()
        val launchInternal = ComboInternal.launchInternal()
        if (launchInternal != null && launchInternal.isGlobalAutoTest()) {
            return if (attributionModule != null) AutoTestInvocationHandler(attributionModule).getProxyInstance() as IAttributionModule? else null
        }
        return attributionModule
    }

    /**
     * This is the only getter with a non-null return type, and init depends on it. A null result
     * from the redirect makes the non-null cast throw instead of being returned.
     */
    @Suppress("UNUSED")
    fun initDispatchModule(): IInitDispatchModule {
        val r = m__m
        if (r != null && r.isRedirect(11)) {
            return r.invocationDispatch(11, this, *ArrayHelper.EMPTY) as IInitDispatchModule
        }
        val initDispatchModule = ComboInternal.initDispatchModule()
        val launchInternal = ComboInternal.launchInternal()
        if (launchInternal != null && launchInternal.isGlobalAutoTest()) {
            return AutoTestInvocationHandler(initDispatchModule).getProxyInstance() as IInitDispatchModule
        }
        return initDispatchModule
    }

    /**
     * 注册调用拦截器
     *
     * @param interceptor 调用拦截器
     */
    @Suppress("UNUSED")
    fun registerInvokeInterceptor(interceptor: IInvokeInterceptor) {
        val r = m__m
        if (r != null && r.isRedirect(12)) {
            r.invocationDispatch(12, this, interceptor)
            return
        }
        // Registration goes straight to ComboInternal and is never wrapped by the auto test proxy,
        // whatever the flag says.
        ComboInternal.registerInvokeInterceptor(interceptor)
    }

    /**
     * 注册回调拦截器
     *
     * @param interceptor 回调拦截器
     */
    @Suppress("UNUSED")
    fun registerCallbackInterceptor(interceptor: ICallbackInterceptor) {
        val r = m__m
        if (r != null && r.isRedirect(13)) {
            r.invocationDispatch(13, this, interceptor)
            return
        }
        // Handed to ComboInternal unchanged; this object stores nothing itself, so repeated
        // registrations are not filtered here.
        ComboInternal.registerCallbackInterceptor(interceptor)
    }
}
