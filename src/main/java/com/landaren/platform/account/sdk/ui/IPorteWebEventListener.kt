/*
 * Contract a web dialog host drives: onCreate and onDestroy bracket the dialog, getWebView and
 * getWebViewClient supply the view and its client, and the back and close handlers decide
 * navigation. DefaultWebEventListener is the stock implementation.
 */
package com.landaren.platform.account.sdk.ui

import android.content.Context
import android.webkit.WebView

import com.landaren.platform.account.sdk.webview.IWebJSCallback
import com.landaren.platform.account.sdk.webview.PorteBaseWebClient

interface IPorteWebEventListener {

    /**
     * webview 创建方法，弹框创建的时候回调
     */
    fun onCreate(context: Context, callback: IWebJSCallback?)

    /**
     * 销毁方法，和onCreate周期对应
     */
    fun onDestroy(callback: IWebJSCallback?)

    /**
     * 这里的实现必须调用 PorteWebViewHelper.initWebView(webView) 进行初始化
     */
    fun getWebView(context: Context): WebView

    /**
     * 返回按钮点击 参数1为 webView，参数2为实际点击返回后的操作的回调
     */
    fun onBackButtonClick(webView: WebView, backInvoke: () -> Unit)

    /**
     * 关闭按钮点击
     */
    fun onCloseButtonClick()

    /**
     * 获取 webViewClient，进行覆写
     */
    fun getWebViewClient(): PorteBaseWebClient

}
