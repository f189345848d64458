/*
 * Web view for channel account pages, built on BaseContentWebView. The constructor wires the page
 * clients, registers the delete-account JavaScript bridge and exposes a JsBridge to page scripts
 * as MiHoYoSDKInvoke. A shared isSuccess flag links the page callbacks: onPageStarted sets it,
 * onReceivedError clears it for http URLs, and onPageFinished reveals the page only while it is
 * still set. The close button finishes the hosting ChannelWebActivity, and
 * setUserCloseUnityCallback can replace that listener so it also reports the close.
 */
package com.landaren.combo.channel.plugin.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.torvinor.support.basewebview.h5log.WebviewType;
import com.torvinor.support.basewebview.js.JsBridge;
import com.torvinor.support.basewebview.js.JsFactory;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.view.WebViewManager;
import com.landaren.combo.channel.plugin.CNChannelPlatform;

/**
 * 渠道联运相关webview
 */
public class ChannelWebView extends BaseContentWebView {

    private Context context;
    private boolean isSuccess;


    public ChannelWebView(Context context) {
        // The base view gets the application context, while the original context is kept to finish
        // the activity and to build the bridge.
        super(context.getApplicationContext());
        this.context = context;
        init();
    }
    
    private void init(){
        createWebParentView();
        initSetting();
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateNavigationView();
            }
        });
        // Registered with this view's context so the bridge can close the activity that hosts this
        // view.
        JsFactory.INSTANCE.register("biliCloseAccount",new ChannelDeleteAccountBridge(context));
        final JsBridge commonJsBridge = new JsBridge(getWebView(),
                WebviewType.WEBVIEW_TYPE_MDK_OR_CHANNEL,
                WebviewType.WEBVIEW_TYPE_MDK_OR_CHANNEL.getWebviewType());
        getWebView().addJavascriptInterface(commonJsBridge, "MiHoYoSDKInvoke");
    }


    private void initSetting(){

        getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                isSuccess = true;
                // With the navigation bar shown, the page is hidden behind the loading indicator
                // until onPageFinished reveals it.
                if (isNavigationExist() && getNavigationBar().getVisibility() == View.VISIBLE) {
                    getIvLoading().setVisibility(View.VISIBLE);
                    closeCoverView();
                    getWebView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Checking isSuccess keeps the error cover in place when a load failed; requiring
                // progress 100 stops a partial finish from showing the page.
                if (isSuccess
                        && webView != null
                        && webView.getProgress() == 100) {
                    getIvLoading().setVisibility(View.GONE);
                    getWebView().setVisibility(View.VISIBLE);
                    closeCoverView();
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Errors for empty or non-http URLs, such as custom schemes, are ignored and leave
                // the view as it is.
                if (TextUtils.isEmpty(failingUrl) || !failingUrl.startsWith("http")) {
                    return;
                }
                showCoverView(CoverViewType.ERROR_TIP);
                getWebView().setVisibility(View.GONE);
                isSuccess = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {//重定向
                LogUtils.d("shouldOverrideUrlLoading url :" + url);
                //外链url跳转
                if (TextUtils.isEmpty(url) || url.startsWith("http")) {
                    return super.shouldOverrideUrlLoading(webView, url);
                }
                return true;
            }

        });

        setCloseOnClickListener(view -> {
                //finish activity
                if (context instanceof Activity){
                    ((ChannelWebActivity)context).finish();
                }
        });
    }
    public void setUserCloseUnityCallback(CNChannelPlatform.OpenUcCallBack unityCallback){
        if (unityCallback != null){
            // A null callback keeps the default listener; otherwise the new listener finishes the
            // activity and then reports "user close".
            setCloseOnClickListener(view -> {
                //finish activity
                if (context instanceof Activity){
                    ((ChannelWebActivity)context).finish();
                }
                unityCallback.onSuccess("user close");
            });
        }
    }
    @Override
    public WebView initWebView(Context context) {
        return WebViewManager.getInstance().getWebView(context.getApplicationContext());
    }
}
