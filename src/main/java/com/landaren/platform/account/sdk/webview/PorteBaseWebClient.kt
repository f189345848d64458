/*
 * Each WebView callback runs the WebViewClient default, then calls subscribers in registration
 * order; the copy-on-write list lets one register mid-dispatch without breaking that loop.
 */
package com.landaren.platform.account.sdk.webview

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The client of Porte's pages: it tells its subscribers when a page starts and finishes loading,
 * when the main page fails, and the page's title once it is known.
 */
open class PorteBaseWebClient : WebViewClient() {

    interface LoadUrlSubscriber {
        fun onStart()
        fun finish(view: WebView?, url: String?)
        fun onError(url: String?)
        fun updateTitle(title: String?)
    }

    /**
     * Duplicates are kept, so a subscriber registered twice hears every event twice.
     */
    private val subscribers = CopyOnWriteArrayList<LoadUrlSubscriber>()

    fun registerSubscriber(subscriber: LoadUrlSubscriber) {
        subscribers.add(subscriber)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        subscribers.forEach { it.onStart() }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // updateTitle comes before finish for each subscriber; the title is null when view is
        // null.
        subscribers.forEach {
            it.updateTitle(view?.title)
            it.finish(view, url)
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Sub-resource failures such as an image are not passed on; a null request counts as not
        // main frame.
        if (request?.isForMainFrame == true) {
            subscribers.forEach { it.onError(request.url?.toString()) }
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        // HTTP error statuses reach the same onError as network failures, so subscribers cannot
        // tell them apart.
        if (request?.isForMainFrame == true) {
            subscribers.forEach { it.onError(request.url?.toString()) }
        }
    }
}
