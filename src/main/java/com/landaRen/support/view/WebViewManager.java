/*
 * Hands out WebViews that share one set of settings, and can load a page in a temporary WebView
 * that is destroyed when the page finishes. getInstance returns a singleton created on first use.
 * getWebview configures a WebView the caller already has, while getWebView builds a new one, and
 * both go through initSetting. cacheUrl gets a view from getWebView and starts the load. It can
 * also attach a client whose onPageFinished passes that same view to onDestroy.
 */
package com.landaRen.support.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaRen.support.utils.LogUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * @name WebViewManager
 * @description 预加载WebView
 */

public class WebViewManager {
    /**
     * runtimeDirector
     */
    public static RuntimeDirector m__m;

    /**
     * 单例
     *
     * @return WebViewManager
     */
    public static WebViewManager getInstance() {
        if (m__m != null && m__m.isRedirect(0)) {
            return (WebViewManager) m__m.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }
        // The holder class is only loaded on first access, so the instance is built lazily and
        // class initialisation runs once even if several threads call this at the same time.
        return WebviewHolder.INSTANCE;
    }

    private static class WebviewHolder {
        public static final WebViewManager INSTANCE = new WebViewManager();
    }

    /**
     * 已有预加载的webview 进行初始化
     *
     * @param webView
     * @param <T>
     * @return
     */
    public <T extends WebView> T getWebview(T webView) {
        if (m__m != null && m__m.isRedirect(1)) {
            return (T) m__m.invocationDispatch(1, this, webView);
        }
        // Configures the given view in place and returns the same object, typed as the caller's
        // subclass, so no cast is needed.
        return initSetting(webView);
    }

    /**
     * 获取新的webview
     *
     * @param context context
     * @return
     */
    public WebView getWebView(Context context) {
        if (m__m != null && m__m.isRedirect(2)) {
            return (WebView) m__m.invocationDispatch(2, this, context);
        }
        return initSetting(new WebView(context));
    }

    /**
     * Applies every setting to the passed view and returns that same object; calling it twice on
     * one view just applies the same values again.
     */
    private <T extends WebView> T initSetting(T webView) {
        if (m__m != null && m__m.isRedirect(3)) {
            return (T) m__m.invocationDispatch(3, this, webView);
        }
        // 垂直或水平方向溢出时不显示阴影
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // 设置WebView属性,能够执行Javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 是否阻塞加载网络图片  协议http or https
        webSettings.setBlockNetworkImage(false);
        // 大视图模式
        webSettings.setUseWideViewPort(true);
        // 自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 保存表单数据
        webSettings.setSaveFormData(true);
        // 保存密码
        webSettings.setSavePassword(true);
        //允许访问cookie
        CookieManager.getInstance().setAcceptCookie(true);

        // The cookie setting just above goes to the app-wide CookieManager, not to this view, so
        // it affects every WebView in the process.
        webSettings.setSupportMultipleWindows(true);
        // 启动数据库
        webSettings.setDatabaseEnabled(true);
        // 启动定位
        webSettings.setGeolocationEnabled(true);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        // 是否允许适合屏幕的DOM storage缓存
        webSettings.setDomStorageEnabled(true);
        // 资源插件状态：OFF，DEFERRED，ON
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 设置启用缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 启动缩放
        webSettings.setBuiltInZoomControls(true);
        // 不显示webview缩放按钮
        webSettings.setDisplayZoomControls(false);
        // Scripts in file: pages may not reach other file URLs or any other origin; this is
        // separate from setAllowFileAccess above, which controls loading file URLs at all.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 没用户行为的情况下自动播放,不需要用户点击
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        //禁止文字缩放
        webSettings.setTextZoom(100);

        // setMixedContentMode only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        return webView;
    }

    public WebView cacheUrl(Context context, String url) {
        if (m__m != null && m__m.isRedirect(4)) {
            return (WebView) m__m.invocationDispatch(4, this, context, url);
        }
        // The short form always destroys the view once its page finishes.
        return cacheUrl(context, url, true);
    }

    /**
     * 加载网页并且缓存webview
     *
     * @param context   context
     * @param url       eventurl
     * @param isDestroy 是否destroy
     * @return
     */
    public WebView cacheUrl(Context context, String url, boolean isDestroy) {
        if (m__m != null && m__m.isRedirect(5)) {
            return (WebView) m__m.invocationDispatch(5, this, context, url, isDestroy);
        }
        LogUtils.d("cache url:" + url + ",isDestroy:" + isDestroy);
        // A null context or a null or empty url returns null without creating a view, so callers
        // must check the result.
        if (TextUtils.isEmpty(url) || context == null) {
            LogUtils.e("url is empty!");
            return null;
        }
        WebView webView = getWebView(context);
        // The returned view is still loading; when isDestroy is true it will be destroyed after
        // onPageFinished, so callers should stop using it then.
        webView.loadUrl(url);
        if (isDestroy) {
            // The anonymous client captures the local webView and destroys that object, not the
            // callback's view parameter; it has its own static redirect field, checked for index
            // 0.
            webView.setWebViewClient(new WebViewClient() {
                public static RuntimeDirector m__m;

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (m__m != null && m__m.isRedirect(0)) {
                        m__m.invocationDispatch(0, this, view, url);
                        return;
                    }
                    super.onPageFinished(view, url);
                    LogUtils.d("onPageFinished");
                    onDestroy(webView);
                }
            });
        }
        return webView;
    }

    /**
     * 销毁webview
     *
     * @param webView
     */
    public void onDestroy(WebView webView) {
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, webView);
            return;
        }
        // A null view is ignored. Loading is stopped and child views are removed before destroy.
        // clearCache(false) clears only the in-memory cache, and that cache is shared by all
        // WebViews in the app.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.clearCache(false);
            webView.destroy();
        }
    }

    public Context context = null;

}
