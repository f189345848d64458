package com.landaren.host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaren.standin.StandInServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * The host's web engine: Robolectric's WebView renders nothing and loads nothing, so this shadow
 * fetches each http(s) page that loadUrl asks for and tells the page's
 * clients what a real WebView tells them, on the main looper: onPageStarted, then onReceivedError
 * when the host can't be reached or onReceivedHttpError for an error status, then
 * onProgressChanged(100) and onPageFinished. As with the SDK's URL table (GameHostRunner), a page
 * https://HOST/PATH is fetched from the local stand-in server at http://127.0.0.1:PORT/HOST/PATH;
 * an http page is fetched as it is. Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowPageLoadingWebView extends ShadowWebView {
    @RealObject
    private WebView realWebView;

    // ShadowWebView's loadUrl(url) hands on to loadUrl(url, headers), so both arrive here once.
    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        load(url);
    }

    private void load(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        int status;
        String failure = null;
        try {
            String fetched = url.startsWith("https://")
                    ? StandInServer.get().base() + "/" + url.substring("https://".length()) : url;
            HttpURLConnection connection = (HttpURLConnection) new URL(fetched).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    in.readAllBytes();
                }
            }
        } catch (IOException e) {
            status = -1;
            failure = e.toString();
        }
        final int code = status;
        final String description = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            WebChromeClient chrome = getWebChromeClient();
            if (client != null) {
                client.onPageStarted(realWebView, url, null);
            }
            WebResourceRequest request = mainFrameRequest(url);
            if (client != null && code < 0) {
                client.onReceivedError(realWebView, request, new WebResourceError() {
                    @Override
                    public int getErrorCode() {
                        return WebViewClient.ERROR_CONNECT;
                    }

                    @Override
                    public CharSequence getDescription() {
                        return description;
                    }
                });
            } else if (client != null && code >= 400) {
                client.onReceivedHttpError(realWebView, request, new WebResourceResponse("text/html", "utf-8", code,
                        "error", Collections.emptyMap(), new ByteArrayInputStream(new byte[0])));
            }
            if (chrome != null) {
                chrome.onProgressChanged(realWebView, 100);
            }
            if (client != null) {
                client.onPageFinished(realWebView, url);
            }
        });
    }

    private static WebResourceRequest mainFrameRequest(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
