package com.torvinor.support.basewebview;

import android.webkit.WebView;

/**
 * Receives the page load progress (0 to 100) that WebViewChromeClient forwards.
 */
public interface ProgressCallback {
    void onProgressChanged(WebView webView, int progress);
}
