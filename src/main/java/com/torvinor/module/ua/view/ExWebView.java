/*
 * Web content view for the user-agreement page: it borrows its WebView from the shared
 * WebViewHolder and installs clients that drive the base class's loading, error and navigation UI.
 * Clicking close finishes the hosting WebActivity after an animation. The isSuccess flag links the
 * callbacks: onPageStarted sets it, onReceivedError clears it, and onPageFinished reports
 * completion only while it is still set. Detaching hands the WebView back to the holder and drops
 * the context. Every method, including those of the anonymous listeners, first defers to its own
 * static m__m director when that reports a redirect for the method's index.
 */
package com.torvinor.module.ua.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvinor.module.ua.WebActivity;
import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.torvinor.support.basewebview.track.WebViewTracker;
import com.landaRen.support.utils.LogUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public class ExWebView extends BaseContentWebView {

    public static RuntimeDirector m__m;

    /**
     * True from page start until an error on an http(s) URL; it gates the finish animation and
     * performance tracking in onPageFinished.
     */
    public boolean isSuccess;

    /**
     * Kept as passed in for the close handler, while the base view is built on the application
     * context; cleared on detach.
     */
    public Context context;

    public ExWebView(Context context, String url) {
        super(context.getApplicationContext());
        this.context = context;
        // Tags every tracker report from this view, both performance and load errors, with the
        // user-agreement type.
        webViewTrackType = WebViewTracker.WEB_VIEW_TYPE_USER_AGGREMENT;
        init();
    }

    private void init() {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
            return;
        }
        createWebParentView();
        initSetting();
        getWebView().setWebChromeClient(new WebChromeClient() {

            public static RuntimeDirector m__m;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (m__m != null && m__m.isRedirect(0)) {
                    m__m.invocationDispatch(0, this, view, newProgress);
                    return;
                }
                // Each progress change refreshes the navigation bar so its state follows loading.
                updateNavigationView();
            }
        });
    }

    private void initSetting() {
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        getWebView().setWebViewClient(new WebViewClient() {

            public static RuntimeDirector m__m;

            // Builds the {"url","code","message"} payload for WebViewTracker.webLoadError; putOpt
            // skips null values, so a null description simply omits "message".
            private String getErrorJson(String url, int errorCode, String description) {
                if (m__m != null && m__m.isRedirect(0)) {
                    return (String) m__m.invocationDispatch(0, this, url, errorCode, description);
                }
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("url", url);
                    json.putOpt("code", errorCode);
                    json.putOpt("message", description);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json.toString();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (m__m != null && m__m.isRedirect(1)) {
                    m__m.invocationDispatch(1, this, view, url, favicon);
                    return;
                }
                super.onPageStarted(view, url, favicon);
                // Resetting to true on every start means an error on an earlier load does not
                // block a later successful one.
                isSuccess = true;
                if (isNavigationExist() && getNavigationBar().getVisibility() == View.VISIBLE) {
                    webLoadingStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (m__m != null && m__m.isRedirect(2)) {
                    m__m.invocationDispatch(2, this, view, url);
                    return;
                }
                super.onPageFinished(view, url);
                // Only a page that started with no later error and reports progress 100 triggers
                // the finish UI and a performance record; for example, an error after start leaves
                // isSuccess false and the page is not counted.
                if (isSuccess && view != null && view.getProgress() == 100) {
                    webLoadingFinish();
                    WebViewTracker.performance(view, launchWebViewID, webViewTrackType);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (m__m != null && m__m.isRedirect(3)) {
                    m__m.invocationDispatch(3, this, view, errorCode, description, failingUrl);
                    return;
                }

                // Errors for empty or non-http URLs, such as custom schemes, are ignored entirely:
                // no tracking, no error cover, and isSuccess stays unchanged. The "http" prefix
                // also covers https.
                if (TextUtils.isEmpty(failingUrl) || !failingUrl.startsWith("http")) {
                    return;
                }

                WebViewTracker.webLoadError(getErrorJson(failingUrl, errorCode, description), launchWebViewID, webViewTrackType);
                loadingErrorAnimation();
                webLoadingError(CoverViewType.ERROR_TIP);
                isSuccess = false;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (m__m != null && m__m.isRedirect(4)) {
                    return (boolean) m__m.invocationDispatch(4, this, view, url);
                }
                LogUtils.d("shouldOverrideUrlLoading url :" + url);
                // Non-empty URLs not starting with "http" are consumed by returning true, so the
                // WebView does not try to load them; http, https and empty URLs fall through to
                // the default handling.
                if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        this.setCloseOnClickListener(new View.OnClickListener() {

            public static RuntimeDirector m__m;

            @Override
            public void onClick(View view) {
                if (m__m != null && m__m.isRedirect(0)) {
                    m__m.invocationDispatch(0, this, view);
                    return;
                }
                // The click does nothing unless the stored context is a WebActivity that is not
                // finishing; after detach the context is null, so instanceof fails and the click
                // is ignored.
                if (!(context instanceof WebActivity) || ((WebActivity) context).isFinishing()) {
                    return;
                }
                // The activity is finished only once the close animation completes, inside the
                // callback's invoke, which returns Unit.INSTANCE as Function0 requires.
                closeAfterAnimation(new Function0<Unit>() {

                    public static RuntimeDirector m__m;

                    @Override
                    public Unit invoke() {
                        if (m__m != null && m__m.isRedirect(0)) {
                            return (Unit) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
                        }
                        ((WebActivity) context).finish();
                        return Unit.INSTANCE;
                    }
                });
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
            return;
        }
        super.onDetachedFromWindow();
        // The WebView goes back to the shared holder, then the context is nulled so this view
        // stops referencing the activity.
        WebViewHolder.Companion.getInstance().onDestroy(getWebView());
        context = null;
    }

    @Override
    public void onAttachedToWindow() {
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
            return;
        }
        super.onAttachedToWindow();
    }

    @Override
    public WebView initWebView(Context context) {
        if (m__m != null && m__m.isRedirect(4)) {
            return (WebView) m__m.invocationDispatch(4, this, context);
        }
        // The WebView is obtained from the holder singleton rather than constructed here, always
        // with the application context.
        return WebViewHolder.Companion.getInstance().getWebView(context.getApplicationContext());
    }
}
