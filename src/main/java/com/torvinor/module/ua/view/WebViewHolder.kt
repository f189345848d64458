/*
 * Keeps one shared holder that creates WebViews on the application context and gives them a common
 * set of settings through initSetting. init builds a view, loads a blank page and passes it to
 * onDestroy once that page finishes. Views from getWebView belong to the caller, who can release
 * them with onDestroy.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.landaRen.support.utils.LogUtils

class WebViewHolder private constructor() {
    companion object {
        /**
         * The single instance comes from the nested Holder object.
         */
        val instance: WebViewHolder = Holder.holder
    }

    private object Holder {
        val holder = WebViewHolder()
    }

    /**
     * Creates a throwaway WebView to warm up the engine; it is destroyed after its first page
     * finishes, and only a blank page is loaded here.
     */
    fun init(context: Context){
        val webView = initSetting(WebView(context.applicationContext))
        // The client captures the local webView, so the callback destroys the same view created
        // here.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                onDestroy(webView)
            }
        }
        webView.loadUrl("about:blank")
    }

    fun getWebView(context: Context): WebView {
        LogUtils.d("getWebView thread:" + Thread.currentThread())
        // The application context keeps the returned WebView from holding a reference to an
        // Activity.
        return initSetting(WebView(context.applicationContext))
    }

    fun initSetting(webView: WebView): WebView{
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true //设置是否加载js数据
        webSetting.blockNetworkImage = false //设置主进程是否阻塞加载网络图片
        webSetting.useWideViewPort = true //设置是否支持viewport
        webSetting.loadWithOverviewMode = true //设置 WebView 加载的页面的模式，都MATCH_PARENT,按照缩放操作,默认false
        webSetting.saveFormData = true //设置是否保存表单数据
        webSetting.savePassword = false //设置进程是否保存密码
        // CookieManager is process-wide, so this affects every WebView in the app.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        webSetting.setSupportMultipleWindows(true ) //设置是否支持多窗口
        webSetting.databaseEnabled = true //设置是否启用数据库存储
        webSetting.domStorageEnabled = true
        webSetting.pluginState = WebSettings.PluginState.ON_DEMAND
        // The mixed-content setter exists only from Lollipop on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        return webView
    }

    fun onDestroy(webView: WebView?){
        if (webView != null) {
            // Loading is stopped and children removed before destroy, since a destroyed WebView
            // must not be used again.
            webView.stopLoading()
            webView.removeAllViews()
            webView.destroy()
        }
    }
}
