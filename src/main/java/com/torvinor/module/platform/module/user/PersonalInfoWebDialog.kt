/*
 * Shows a dialog holding a CommonDialogWebView that loads the given URL, with
 * PersonalInfoWebClient handling navigation. Back actions walk the web history first and leave the
 * dialog only when no history remains. Detaching from the window reports the close through
 * PersonalInfoViewUtils.onClose.
 */
package com.torvinor.module.platform.module.user

import android.app.Activity
import com.torvinor.support.basewebview.common.view.BaseWebDialog
import com.torvinor.support.basewebview.common.view.CommonDialogWebView

class PersonalInfoWebDialog(activity: Activity, url: String) : BaseWebDialog(activity) {


    private var contentWebView: CommonDialogWebView? = null
    private val webClient = PersonalInfoWebClient()

    /**
     * The window is prepared before the content view is set. The close button dismisses the
     * dialog, which then leads to the close notification in onDetachedFromWindow.
     */
    init {
        prepareWindow()
        val webView = CommonDialogWebView(activity, webClient)
        contentWebView = webView
        setContentView(webView)
        contentWebView?.webView?.loadUrl(url)
        contentWebView?.setCloseOnClickListener { dismiss() }
        hideSystemUI()
    }

    override fun onBackPressed() {
        if (contentWebView?.webView?.canGoBack() == true) {
            contentWebView?.webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Unlike onBackPressed, this back path calls dismiss directly once no web history is left.
     */
    override fun onBackInvoked() {
        if (contentWebView?.webView?.canGoBack() == true) {
            contentWebView?.webView?.goBack()
        } else {
            dismiss()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        PersonalInfoViewUtils.onClose()
    }

}
