/*
 * Builds a dialog body from two stacked children: the web view that WebViewManager hands back for
 * a new VideoEnabledWebView, filling the frame and using the caller's WebViewClient, and a square
 * close icon above it. The icon reacts to clicks only after setCloseOnClickListener gives it a
 * listener.
 */
package com.torvinor.support.basewebview.common.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import com.landaRen.support.view.WebViewManager
import com.torvinor.support.basewebview.VideoEnabledWebView
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.torvinor.support.basewebview.constans.Icon

/**
 * A web page for a dialog: the web view fills the view, with a close button at the top right.
 */
class CommonDialogWebView(activity: Activity, webClient: WebViewClient) : FrameLayout(activity) {

    val webView: VideoEnabledWebView = WebViewManager.getInstance().getWebview(VideoEnabledWebView(activity))

    private val close = ImageView(activity)

    init {
        webView.webViewClient = webClient
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val size = ScreenUtils.getPx(activity, 68)
        close.setImageDrawable(
            DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(activity, Icon.WEBVIEW_NAV_CLOSE),
                DrawableUtils.getDrawable(activity, Icon.WEBVIEW_NAV_CLOSE_PRESSED)
            )
        )
        // Added after the web view, so the icon is drawn on top of it; TOP or END pins it to the
        // upper corner on the layout's end side, which is the left side in right-to-left layouts.
        addView(close, LayoutParams(size, size, Gravity.TOP or Gravity.END))
    }

    fun setCloseOnClickListener(listener: View.OnClickListener) {
        close.setOnClickListener(listener)
    }
}
