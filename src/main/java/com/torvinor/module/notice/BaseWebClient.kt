package com.torvinor.module.notice

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.web.BaseWebViewClient
import com.landaren.combo.framework.InvokeNotify

open class BaseWebClient : BaseWebViewClient() {

    /**
     * Not read anywhere in this class.
     */
    private var isFirst = true

    var subscriber: LoadUrlSubscriber? = null

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        ComboLog.d("shouldOverrideUrlLoading url1 :$url")
        if (!TextUtils.isEmpty(url)) {
            if (url!!.startsWith(URL_KEY)) {
                val uri = Uri.parse(url)
                if ("title" == uri.authority) {
                    val title = uri.getQueryParameter("title")
                    subscriber?.updateTitle(title)
                } else {
                    InvokeNotify.notify("uniwebview", url)
                }
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Subscriber is told before the superclass handles completion; a null subscriber means the
        // event is dropped.
        subscriber?.finish(url)
        super.onPageFinished(view, url)
    }

    companion object {
        val URL_KEY = "uniwebview://"
    }

    interface LoadUrlSubscriber {
        fun updateTitle(title: String?)
        fun finish(url: String?)
        fun onError()
    }
}
