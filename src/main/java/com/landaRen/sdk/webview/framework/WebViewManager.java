/*
 * Hands out one shared manager that builds VideoEnabledWebView instances with a fixed WebSettings
 * profile and tears web views down. getInstance returns the holder's instance, getWebView creates
 * a new configured view per call through initSetting, and onDestroy stops and releases a view.
 * Each method first checks the static RuntimeDirector and, when it reports a redirect for the
 * method's index, returns the director's result instead.
 */
package com.landaRen.sdk.webview.framework;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torvinor.support.basewebview.VideoEnabledWebView;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class WebViewManager {
    public Context context = null;

    public static RuntimeDirector m__m;

    /**
     * Class initialization of this holder builds the manager exactly once, on the first
     * getInstance call.
     */
    private static class WebviewHolder {
        public static final WebViewManager INSTANCE = new WebViewManager();

        private WebviewHolder() {
        }
    }

    public static WebViewManager getInstance() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            // The static method passes null as the receiver because there is no instance to
            // dispatch on.
            return (WebViewManager) runtimeDirector.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }
        return WebviewHolder.INSTANCE;
    }

    /**
     * Configures the passed view in place and returns that same instance so getWebView can return
     * it directly.
     */
    private VideoEnabledWebView initSetting(VideoEnabledWebView videoEnabledWebView) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return (VideoEnabledWebView) runtimeDirector.invocationDispatch(2, this, videoEnabledWebView);
        }
        videoEnabledWebView.setOverScrollMode(2);
        WebSettings settings = videoEnabledWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        // Cookie acceptance goes through the process-wide CookieManager, so it applies to every
        // web view, not only this one.
        CookieManager.getInstance().setAcceptCookie(true);
        settings.setSupportMultipleWindows(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(-1);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // File access is allowed, but scripts loaded from file URLs may not read other files or
        // reach other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setTextZoom(100);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        return videoEnabledWebView;
    }

    /**
     * Null input does nothing. Loading is stopped and child views removed before destroy, and the
     * view must not be used afterwards.
     */
    public void onDestroy(WebView webView) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, webView);
        } else if (webView == null) {
        } else {
            webView.stopLoading();
            // Passing false leaves the disk cache files in place.
            webView.clearCache(false);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public VideoEnabledWebView getWebView(Context context) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return (VideoEnabledWebView) runtimeDirector.invocationDispatch(1, this, context);
        }
        // Builds a new view on every call; nothing is cached or reused between calls.
        return initSetting(new VideoEnabledWebView(context));
    }
}
