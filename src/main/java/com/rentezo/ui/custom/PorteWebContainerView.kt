/*
 * Wraps a web view and client, both from the event listener, and refreshes navigation on each
 * progress change. A load subscriber shares the isSuccess flag. Page start sets it, an http(s)
 * error clears it and shows the error cover, and finish reports completion only while the flag
 * holds.
 */
package com.rentezo.ui.custom

import android.content.Context
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.torvinor.support.basewebview.common.view.BaseContentWebView
import com.landaren.platform.account.sdk.ui.IPorteWebEventListener
import com.landaren.platform.account.sdk.webview.PorteBaseWebClient
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper

class PorteWebContainerView(context: Context, var eventListener: IPorteWebEventListener) : BaseContentWebView(context)
{
  init
  {
    createWebParentView()
    initSetting()
    webView.setWebChromeClient(object : WebChromeClient()
    {
      override fun onProgressChanged(view: WebView, newProgress: Int)
      {
        updateNavigationView()
      }

      // Links that ask for a new window are opened in a separate web view
      override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean
      {
        // requestFocusNodeHref puts the focused link into the message data under the "url" key; an
        // empty link opens nothing but still returns true.
        val message = view?.handler?.obtainMessage()
        view?.requestFocusNodeHref(message)
        val href = message?.data?.getString("url")
        if (!href.isNullOrEmpty())
        {
          PorteWebViewHelper.openMultiWebView(context, href)
        }
        return true
      }
    })
  }

  /**
   * Kotlin runs initializers in declaration order, so this runs after the init block and resets
   * any value set during construction to false.
   */
  private var isSuccess = false

  fun loadUrl(url: String)
  {
    webView.loadUrl(url)
  }

  private fun initSetting()
  {
    val webViewClient = eventListener.getWebViewClient()
    resources.getInteger(android.R.integer.config_mediumAnimTime)
    webViewClient.registerSubscriber(object : PorteBaseWebClient.LoadUrlSubscriber
    {
      override fun onStart()
      {
        isSuccess = true
        if (isNavigationExist() && navigationBar.visibility == View.VISIBLE)
        {
          webLoadingStart()
        }
      }


      override fun finish(view: WebView?, url: String?)
      {
        // Completion needs full progress: a finish at progress 80 leaves the loading indicator
        // unchanged.
        if (isSuccess && view != null && view.progress == 100)
        {
          webLoadingFinish()
        }
      }

      override fun onError(url: String?)
      {
        // A null, empty or non-http url leaves the page state unchanged.
        if (!TextUtils.isEmpty(url) && url?.startsWith("http") == true)
        {
          //http or https
          isSuccess = false
          loadingErrorAnimation()
          webLoadingError(CoverViewType.ERROR_TIP)
        }
      }

      override fun updateTitle(title: String?)
      {
      }
    })
    webView.webViewClient = webViewClient
  }

  override fun initWebView(context: Context): WebView
  {
    return eventListener.getWebView(context)
  }
}
