package com.landaren.combo.channel.plugin.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Hosts the channel web view: loads the page ChannelWebManager names in the intent's
 * channel_web_url; the view's close button finishes it (and answers the user-center callback, if
 * one was given).
 */
public class ChannelWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ChannelWebView webView = new ChannelWebView(this);
        webView.setUserCloseUnityCallback(ChannelWebManager.getInstance().getOpenUcCallBack());
        setContentView(webView);
        String url = getIntent().getStringExtra(ChannelWebConst.WEB_URL);
        if (url != null) {
            webView.getWebView().loadUrl(url);
        }
    }
}
