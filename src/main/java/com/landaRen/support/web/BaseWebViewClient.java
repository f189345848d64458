/*
 * A WebViewClient base that stops the WebView from opening non-web links and, on newer Android
 * versions, reports a lost render process as handled.
 */
package com.landaRen.support.web;

import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * 基础webview
 */

public class BaseWebViewClient extends WebViewClient {
    /**
     * runtimeDirector
     */
    public static RuntimeDirector m__m;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (m__m != null && m__m.isRedirect(0)) {
            return (boolean) m__m.invocationDispatch(0, this, view, url);
        }
        // 非http(s)链接不交给WebView加载
        if (!url.startsWith("http") && !url.startsWith("https")) {
            // Returning true tells the WebView the URL was handled, so a link such as tel: or
            // mailto: does nothing here.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (m__m != null && m__m.isRedirect(1)) {
            return (boolean) m__m.invocationDispatch(1, this, view, detail);
        }
        // Returning true says the renderer crash was handled, so the app is not killed; below API
        // 26 this returns false.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }
}
