package com.torvinor.support.basewebview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view the SDK's pages run in; its VideoEnabledWebChromeClient shows full-screen video
 * over the page.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }
}
