/*
 * Hosts one named web page inside an activity: a WebView with the base content view's navigation
 * bar, loading indicator and background, plus JavaScript bridges that carry calls between the page
 * and native code. The constructor stores the name and activity and runs init, which builds the
 * keyboard listener and registers the share and fingerprint bridges; createWebView, reached
 * through initWebView, attaches the page client, the chrome client and two script interfaces.
 * Page-client and progress callbacks update isLoading and isSuccess, and decide from the URL's
 * win_mode or mode query and the isSetFramed flag whether the navigation bar is shown. Load
 * results, errors and closing are reported under the view's name, popups open as new named views,
 * and destroy passes the shared share-bridge name to the newest remaining view.
 */
package com.landaRen.sdk.webview.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvinor.support.basewebview.ProgressCallback;
import com.torvinor.support.basewebview.VideoEnabledWebView;
import com.torvinor.support.basewebview.WebViewChromeClient;
import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.torvinor.support.basewebview.common.view.BaseContentWebView;
import com.torvinor.support.basewebview.h5log.WebviewH5Log;
import com.torvinor.support.basewebview.h5log.WebviewType;
import com.torvinor.support.basewebview.js.JsFactory;
import com.torvinor.support.basewebview.track.WebViewTracker;
import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.system.software.broswer.DeviceFingerprintBridge;
import com.landaRen.sdk.webview.common.system.software.broswer.JsBridge;
import com.landaRen.sdk.webview.common.system.software.broswer.OnMenuShareBridge;
import com.landaRen.sdk.webview.common.system.software.keyboard.GlobalLayoutListener;
import com.landaRen.sdk.webview.common.system.software.keyboard.OnKeyboardChangedListener;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.UnityUtils;
import com.landaRen.sdk.webview.constants.Window;
import com.landaRen.sdk.webview.entity.event.KeyboardDownEvent;
import com.landaRen.sdk.webview.entity.event.KeyboardUpEvent;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.sdk.webview.framework.WebViewManager;
import com.landaRen.sdk.webview.module.preload.PreloadManager;
import com.landaren.combo.info.SDKInfo;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentWebView extends BaseContentWebView {
    /**
     * When this static director is set and its isRedirect(index) is true for a method's index,
     * that method hands its receiver and arguments to invocationDispatch and returns that result
     * instead of running its own body; each method and each inner class below checks its own index
     * first, and with the field null every body runs as written.
     */
    public static RuntimeDirector m__m;
    // Share bridges of the live views in creation order; the newest one holds the global name.
    private static final List<OnMenuShareBridge> SHARE_BRIDGES = new ArrayList<>();
    public final String SHARE_BRIDGE_NAME = "onMenuShare";
    public final String DEVICE_FINGERPRINT_BRIDGE_NAME = "getDeviceFp";
    /**
     * Built in init and handed to GlobalLayoutListener by getGlobalLayoutListener; it turns
     * keyboard show and hide into page events sent through jsBridge, so jsBridge must exist by the
     * time the keyboard changes.
     */
    public OnKeyboardChangedListener keyboardChangedListener;
    public Function1<String, Unit> uniListener;
    public Activity activity;
    /**
     * Created in createWebView; setVideoShowParentView and isFullscreenVideo dereference it, so
     * they only work once the WebView has been built.
     */
    public WebViewChromeClient webChromeClient;
    public OnMenuShareBridge onMenuShareBridge;
    public JsBridge jsBridge;
    /**
     * Key for this view in the static name-keyed helper and the tag on every log report and
     * outgoing message; it must be set before init runs because the share bridge and both script
     * bridges capture it.
     */
    public String name;
    /**
     * True from page start, or from any progress below 100, until onPageFinished or progress 100;
     * the delayed runnable in checkScreenMode reads it.
     */
    public boolean isLoading;
    /**
     * Set only by setFrame and never cleared here; while true the navigation bar stays hidden on
     * every page, and load errors show the EMPTY cover without the error animation.
     */
    public boolean isSetFramed;

    /**
     * Assigns name and activity before init because init builds the share bridge from name;
     * webViewTrackType is the value later passed to each WebViewTracker call.
     */
    public ContentWebView(Activity activity, String name) {
        super(activity);
        this.name = name;
        this.activity = activity;
        webViewTrackType = 2;
        init();
    }

    /**
     * Base-class hook for building the WebView; it delegates to createWebView, which also creates
     * webChromeClient and jsBridge as side effects.
     */
    public WebView initWebView(Context context) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (WebView) runtimeDirector.invocationDispatch(0, this, context);
        }
        return createWebView();
    }

    /**
     * Runs from onPageStarted. A framed view first hides the bar with the default background, then
     * checkScreenMode decides from the URL's query; for a framed view on a non-full-screen URL the
     * later hideNavigationBar(false) leaves the bar hidden because showing is skipped when framed.
     */
    public void detectUrlOnPageStart(String url) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, url);
            return;
        }
        if (isSetFramed) {
            hideNavigationBar(true);
        }
        checkScreenMode(url);
    }

    public void setUniWebViewListener(Function1<String, Unit> uniListener) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, uniListener);
            return;
        }
        this.uniListener = uniListener;
    }

    /**
     * Unlike the start path this passes isFullScreenParam true, so the parent background is
     * cleared to null instead of keeping the default image that was set while loading.
     */
    public void detectUrlOnPageFinished(String url) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, url);
            return;
        }
        if (isSetFramed || isFullScreenUrl(url)) {
            hideNavigationBar(true, true);
        }
    }

    /**
     * Example: a URL whose mode parameter equals the FULLSCREEN window-mode string and that has no
     * win_mode hides the bar, because getQueryParameter returns null for the missing key and
     * TextUtils.equals(null, value) is false while the mode comparison matches. Any other
     * non-empty URL shows the bar; an empty or null URL changes nothing.
     */
    public void checkScreenMode(String url) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, url);
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String winMode = uri.getQueryParameter("win_mode");
                String mode = uri.getQueryParameter("mode");
                if (TextUtils.equals(winMode, Window.WindowMode.FULLSCREEN.get()) || TextUtils.equals(mode, Window.WindowMode.FULLSCREEN.get())) {
                    hideNavigationBar(true);
                    // Five seconds later the bar is shown again only if isLoading is still true,
                    // meaning the page has neither finished nor reached progress 100; a framed
                    // view ignores this because showing is skipped when framed.
                    new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                        public static RuntimeDirector m__m;

                        public void run() {
                            RuntimeDirector runtimeDirector = m__m;
                            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                                runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                                return;
                            }
                            if (isLoading) {
                                hideNavigationBar(false);
                            }
                        }
                    }, 5000);
                } else {
                    hideNavigationBar(false);
                }
            } catch (Exception e) {
                LogUtils.d("checkScreenMode", e);
            }
        }
    }

    /**
     * The returned listener watches the activity's decor view and reports keyboard changes to
     * keyboardChangedListener.
     */
    public ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(Activity activity) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            return (ViewTreeObserver.OnGlobalLayoutListener) runtimeDirector.invocationDispatch(
                    5,
                    this,
                    activity
            );
        }
        return new GlobalLayoutListener(activity.getWindow().getDecorView(), keyboardChangedListener);
    }

    public void hideNavigationBar(boolean isHide) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, isHide);
            return;
        }
        hideNavigationBar(isHide, false);
    }

    /**
     * Both public paths end here: detectUrlOnPageFinished passes isFullScreenParam true, every
     * other caller passes false.
     */
    private void hideNavigationBar(boolean isHide, boolean isFullScreenParam) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, isHide, isFullScreenParam);
            return;
        }
        // Hiding also removes the loading indicator; the background image is kept for ordinary
        // hides and dropped for the full-screen-param hide or when SDKInfo reports isNap.
        if (isHide) {
            getIvLoading().setVisibility(View.GONE);
            getNavigationBar().setVisibility(View.GONE);
            if (!isFullScreenParam && !SDKInfo.INSTANCE.isNap()) {
                getWebParentLayout().setBackground(
                        DrawableUtils.getDrawable(getContext(),
                                checkWebViewPortrait() ? "sdk/img/webview_bg_v_default.png" : "sdk/img/webview_bg_default.png"));
            } else {
                getWebParentLayout().setBackground(null);
            }

        } else {
            // Showing does nothing for framed views, and the loading indicator hidden above is not
            // made visible again here.
            if (!isSetFramed) {
                getNavigationBar().setVisibility(View.VISIBLE);
                getWebParentLayout().setBackground(
                        DrawableUtils.getDrawable(getContext(),
                                checkWebViewPortrait() ? "sdk/img/webview_bg_v_default.png" : "sdk/img/webview_bg_default.png"));
            }
        }
    }

    /**
     * Starts from the screen's current orientation and lets the activity's intent override it: an
     * "oritentation" extra equal to the PORTRAIT or LANDSCAPE direction string forces that choice,
     * and any other value keeps the screen-based one.
     */
    private boolean checkWebViewPortrait() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            return ((Boolean) runtimeDirector.invocationDispatch(
                    8,
                    this,
                    ArrayHelper.EMPTY
            )).booleanValue();
        }

        boolean isPortrait = ScreenUtils.isPortrait(getContext());
        try {
            Intent arguments = activity.getIntent();
            if (arguments.hasExtra("oritentation")) {
                String value = arguments.getStringExtra("oritentation");
                if (TextUtils.equals(Window.WinDirection.PORTRAIT.get(), value)) {
                    isPortrait = true;
                } else if (TextUtils.equals(Window.WinDirection.LANDSCAPE.get(), value)) {
                    isPortrait = false;
                }
            }
        } catch (Throwable e) {
            // Any failure while reading the intent, such as a null intent, is logged and the
            // screen-based value is returned.
            LogUtils.e("checkWebViewPortrait", e);
        }
        return isPortrait;
    }

    public OnKeyboardChangedListener getKeyboardChangedListener() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            return (OnKeyboardChangedListener) runtimeDirector.invocationDispatch(
                    9,
                    this,
                    ArrayHelper.EMPTY
            );
        }
        return keyboardChangedListener;
    }

    public void setVideoShowParentView(ViewGroup videoShowParentView) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            runtimeDirector.invocationDispatch(10, this, videoShowParentView);
            return;
        }
        webChromeClient.setVideoShowParentView(videoShowParentView);
    }

    public boolean isFullscreenVideo() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            return ((Boolean) runtimeDirector.invocationDispatch(
                    11,
                    this,
                    ArrayHelper.EMPTY
            )).booleanValue();
        }
        return webChromeClient.isVideoFullscreen();
    }

    /**
     * Since isSetFramed is read on each page start, finish, resource load and error, calling this
     * before the first load makes it apply from the first page.
     */
    public void setFrame() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(12, this, ArrayHelper.EMPTY);
            return;
        }
        isSetFramed = true;
        setForceNoAnimation(true);
    }

    public void destroy() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            runtimeDirector.invocationDispatch(13, this, ArrayHelper.EMPTY);
            return;
        }
        // Only the share bridge is handed back to the newest remaining view, or unregistered when
        // none is left; the fingerprint bridge registered in init stays in JsFactory.
        SHARE_BRIDGES.remove(onMenuShareBridge);
        if (SHARE_BRIDGES.isEmpty()) {
            JsFactory.INSTANCE.remove(SHARE_BRIDGE_NAME);
        } else {
            JsFactory.INSTANCE.register(SHARE_BRIDGE_NAME, SHARE_BRIDGES.get(SHARE_BRIDGES.size() - 1));
        }
        // After the bridges, the script bridge is stopped, the WebView is handed to WebViewManager
        // and the name is removed from the static helper, all before the close notice is sent.
        jsBridge.onWebDialogStop();

        WebViewManager.getInstance().onDestroy(getWebView());

        MiHoYoWebview.remove(name);

        //notify
        UnityUtils.sendUnityMessage(name, "OnGetWebViewPageClose", "close");
        // Besides the close message, the same page-close event is logged as a JS-to-game report
        // tagged with this view's name.
        Map<String, String> messageData = new HashMap<>();
        messageData.put("uni_event_name", "OnGetWebViewPageClose");
        WebviewH5Log.INSTANCE.h5Report("webview_js_send_to_game", name, messageData, WebviewType.WEBVIEW_TYPE_ACTIVITY);
    }

    /**
     * The bar height becomes getPx(activity, 88) plus the cutout's top safe inset, and the same
     * inset becomes top padding so the bar's content sits below the cutout; e.g. if getPx returns
     * 264 and the inset is 80, the bar is 344 tall with 80 top padding. Nothing happens if there
     * is no bar.
     */
    public void adaptLiuhai(DisplayCutout displayCutout) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, this, displayCutout);
            return;
        }
        if (getNavigationBar() != null) {
            getNavigationBar().post(new Runnable() {
                public static RuntimeDirector m__m;

                public void run() {
                    RuntimeDirector runtimeDirector = m__m;
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                        return;
                    }
                    int height = ScreenUtils.getPx(activity, 88) + displayCutout.getSafeInsetTop();
                    getNavigationBar().getLayoutParams().height = height;
                    getNavigationBar().setPadding(0, displayCutout.getSafeInsetTop(), 0, 0);
                }
            });
        }
    }

    public void setActivity(Activity activity) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(15, this, activity);
            return;
        }
        this.activity = activity;
    }

    public Activity getActivity() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            return (Activity) runtimeDirector.invocationDispatch(16, this, ArrayHelper.EMPTY);
        }
        return activity;
    }

    public String getName() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            return (String) runtimeDirector.invocationDispatch(17, this, ArrayHelper.EMPTY);
        }
        return name;
    }

    /**
     * Runs once from the constructor, where isSetFramed is still false, so the parent view is
     * created in the unframed layout.
     */
    private void init() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            runtimeDirector.invocationDispatch(18, this, ArrayHelper.EMPTY);
            return;
        }
        createWebParentView(isSetFramed);
        keyboardChangedListener = new OnKeyboardChangedListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onChange(boolean isVisible, int height, int screenHeight, int bottom) {
                RuntimeDirector runtimeDirector1 = m__m;
                if (runtimeDirector1 != null && runtimeDirector1.isRedirect(0)) {
                    runtimeDirector1.invocationDispatch(0, this, new Object[]{isVisible, height, screenHeight, bottom});
                    return;
                }
                // Example: a keyboard 840 px tall on a density-3 screen becomes round(280.0) = 280
                // and is sent as KeyboardUpEvent(280); hiding sends KeyboardDownEvent with no
                // size.
                if (isVisible) {
                    int offset = Math.round(com.torvinor.support.basewebview.common.utils.ScreenUtils.px2dip(activity, height));
                    jsBridge.callMiHoYoGameJS(new KeyboardUpEvent(offset));
                } else {
                    jsBridge.callMiHoYoGameJS(new KeyboardDownEvent());
                }
            }
        };
        // Each new view registers its share bridge under the shared name, replacing the previous
        // view's, and appends it so destroy can hand the name back; the fingerprint bridge is a
        // fresh instance each time under its own name.
        onMenuShareBridge = new OnMenuShareBridge(name);
        JsFactory.INSTANCE.register(SHARE_BRIDGE_NAME, onMenuShareBridge);
        SHARE_BRIDGES.add(onMenuShareBridge);
        JsFactory.INSTANCE.register(DEVICE_FINGERPRINT_BRIDGE_NAME, new DeviceFingerprintBridge());
    }

    private VideoEnabledWebView createWebView() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            return (VideoEnabledWebView) runtimeDirector.invocationDispatch(
                    19,
                    this,
                    ArrayHelper.EMPTY
            );
        }

        VideoEnabledWebView webView = WebViewManager.getInstance().getWebView(activity);
        // Alpha is 0, so the WebView is transparent and the parent's background image from
        // hideNavigationBar shows through until the page paints.
        webView.setBackgroundColor(0x00ffffff);

        webView.setWebViewClient(getWebViewClient());
        // Stored in the field here so setVideoShowParentView and isFullscreenVideo have a client
        // to call.
        webChromeClient = getWebChromeClient(webView);
        webView.setWebChromeClient(webChromeClient);

        //JavaScript --> NativeCode
        jsBridge = new JsBridge(activity, webView, name);
        // jsBridge is shared with the keyboard listener, destroy and URL interception, and page
        // script reaches it as messageHandlers.
        webView.addJavascriptInterface(jsBridge, "messageHandlers");

        // A second bridge from the base library is exposed under a separate interface name; both
        // bridges are bound to this view's name.
        com.torvinor.support.basewebview.js.JsBridge bridge = new com.torvinor.support.basewebview.js.JsBridge(webView, WebviewType.WEBVIEW_TYPE_ACTIVITY, name);

        webView.addJavascriptInterface(bridge, "MiHoYoSDKInvoke");
        return webView;
    }

    private WebViewClient getWebViewClient() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(20)) {
            return (WebViewClient) runtimeDirector.invocationDispatch(
                    20,
                    this,
                    ArrayHelper.EMPTY
            );
        }

        // The client keeps per-page flags: isSuccess stays true from page start unless an SSL
        // error or an http load error clears it, and hidedWhenLoadResource limits the
        // resource-based hide to once per page.
        return new WebViewClient() {
            public static RuntimeDirector m__m;
            public boolean isSuccess;
            public boolean hidedWhenLoadResource = false;

            @Override
            public void onLoadResource(WebView view, String url) {
                RuntimeDirector runtimeDirector1 = m__m;
                if (runtimeDirector1 != null && runtimeDirector1.isRedirect(0)) {
                    runtimeDirector1.invocationDispatch(0, this, new Object[]{view, url});
                    return;
                }
                super.onLoadResource(view, url);
                if (hidedWhenLoadResource) {
                    return;
                }
                // The URL tested here is the resource's own URL, not the page's; after the first
                // hide, later resources return early until onPageStarted resets the flag.
                if (isSetFramed || isFullScreenUrl(url)) {
                    ContentWebView.this.hideNavigationBar(true);
                    hidedWhenLoadResource = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                RuntimeDirector runtimeDirector1 = m__m;
                if (runtimeDirector1 != null && runtimeDirector1.isRedirect(1)) {
                    runtimeDirector1.invocationDispatch(1, this, new Object[]{view, url, icon});
                    return;
                }
                super.onPageStarted(view, url, icon);
                isSuccess = true;
                isLoading = true;
                detectUrlOnPageStart(url);
                hidedWhenLoadResource = false;

                // Order matters: detectUrlOnPageStart may already have hidden the bar, so the
                // loading animation starts only for pages that still show a visible navigation
                // bar.
                if (isNavigationExist() && getNavigationBar().getVisibility() == View.VISIBLE) {
                    webLoadingStart();
                }
                Map<String, String> messageData = new HashMap<>();
                messageData.put("url", url);
                WebviewH5Log.INSTANCE.h5Report("webview_client_callback_page_started", name, messageData, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                RuntimeDirector runtimeDirector1 = m__m;
                if (runtimeDirector1 != null && runtimeDirector1.isRedirect(2)) {
                    runtimeDirector1.invocationDispatch(2, this, new Object[]{view, url});
                    return;
                }
                super.onPageFinished(view, url);
                isLoading = false;
                // On success with progress 100 the loading view is finished and the finish-time
                // hide check runs 100 ms later on the main looper; below 100 neither happens, but
                // the finish message, listener, tracking and focus request still run.
                if (isSuccess) {
                    if (view.getProgress() == 100) {
                        webLoadingFinish();
                        new Handler(Looper.getMainLooper()).postDelayed(() -> detectUrlOnPageFinished(url), 100);
                    }
                    UnityUtils.sendUnityMessage(name, "OnGetWebViewPageFinish", url);
                    if (MiHoYoWebview.listener != null) {
                        MiHoYoWebview.listener.onPageFinish();
                    }
                    WebViewTracker.performance(view, launchWebViewID, webViewTrackType);
                    getWebView().requestFocus();
                } else {
                    // After a failed load the hide check runs at once, without the delay, and no
                    // finish message is sent.
                    detectUrlOnPageFinished(url);
                }
                Map<String, String> messageData = new HashMap<>();
                messageData.put("url", url);
                WebviewH5Log.INSTANCE.h5Report("webview_client_callback_page_finished", name, messageData, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                RuntimeDirector runtimeDirector1 = m__m;
                if (runtimeDirector1 != null && runtimeDirector1.isRedirect(3)) {
                    runtimeDirector1.invocationDispatch(3, this, new Object[]{view, handler, error});
                    return;
                }
                super.onReceivedSslError(view, handler, error);
                isSuccess = false;
                // The error is reported with the fixed code -1202 and message "ssl error" against
                // the WebView's current URL, the handler is cancelled, and isSuccess false keeps
                // the later onPageFinished off the success path.
                UnityUtils.sendUnityMessage(name, "OnGetWebViewPageError", getErrorJson(getWebView().getUrl(), -1202, "ssl error"));
                handler.cancel();
                WebViewTracker.webLoadError(getErrorJson(getWebView().getUrl(), -1202, "ssl error"), launchWebViewID, webViewTrackType);
                Map<String, String> messageData = new HashMap<>();
                messageData.put("ssl_error_message", error != null ? error.toString() : "ssl error is null");
                WebviewH5Log.INSTANCE.h5Report("webview_client_callback_received_ssl_error", name, messageData, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                RuntimeDirector runtimeDirector1 = m__m;
                if (runtimeDirector1 != null && runtimeDirector1.isRedirect(4)) {
                    runtimeDirector1.invocationDispatch(
                            4,
                            this,
                            new Object[]{view, errorCode, description, failingUrl}
                    );
                    return;
                }
                // Every failure is reported and logged, but only failing URLs starting with http
                // get tracking, the error cover and isSuccess cleared; a failure on another scheme
                // leaves the page counted as successful.
                UnityUtils.sendUnityMessage(name, "OnGetWebViewPageError", getErrorJson(failingUrl, errorCode, description));
                Map<String, String> messageData = new HashMap<>();
                messageData.put("error_url", failingUrl);
                messageData.put("error_code", errorCode + "");
                messageData.put("error_description", description);
                WebviewH5Log.INSTANCE.h5Report("webview_client_callback_received_error", name, messageData, WebviewType.WEBVIEW_TYPE_ACTIVITY);

                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                    WebViewTracker.webLoadError(getErrorJson(failingUrl, errorCode, description), launchWebViewID, webViewTrackType);
                    // Framed views get the EMPTY cover without the error animation; others get the
                    // ERROR_TIP cover after the animation starts.
                    CoverViewType type = isSetFramed ? CoverViewType.EMPTY : CoverViewType.ERROR_TIP;
                    if (!isSetFramed) {
                        loadingErrorAnimation();
                    }
                    webLoadingError(type);
                    isSuccess = false;
                }
            }

            private String getErrorJson(String failingUrl, int errorCode, String description) {
                RuntimeDirector runtimeDirector1 = m__m;
                if (runtimeDirector1 != null && runtimeDirector1.isRedirect(7)) {
                    return (String) runtimeDirector1.invocationDispatch(
                            7,
                            this,
                            new Object[]{failingUrl, errorCode, description}
                    );
                }
                JSONObject object = new JSONObject();
                try {
                    object.putOpt("url", failingUrl);
                    object.putOpt("code", errorCode);
                    object.putOpt("message", description);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object.toString();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                RuntimeDirector runtimeDirector1 = m__m;
                if (runtimeDirector1 != null && runtimeDirector1.isRedirect(5)) {
                    return ((Boolean) runtimeDirector1.invocationDispatch(
                            5,
                            this,
                            new Object[]{view, url}
                    )).booleanValue();
                }
                Map<String, String> messageData = new HashMap<>();
                messageData.put("url", url);
                WebviewH5Log.INSTANCE.h5Report("webview_client_callback_should_override_url_loading", name, messageData, WebviewType.WEBVIEW_TYPE_ACTIVITY);
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("uniwebview://")) {
                        //uni js call native
                        if (url.startsWith("uniwebview://sw_prepared")) {
                            PreloadManager.INSTANCE.notifyBasePreloadFinished();
                        } else {
                            if (uniListener != null) {
                                uniListener.invoke(url);
                            }
                            jsBridge.jsCallNative(name, url);
                        }
                        return true;
                    } else if (!url.startsWith("http") && !url.startsWith("https")) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                RuntimeDirector runtimeDirector1 = m__m;
                if (runtimeDirector1 != null && runtimeDirector1.isRedirect(6)) {
                    return ((Boolean) runtimeDirector1.invocationDispatch(
                            6,
                            this,
                            new Object[]{view, detail}
                    )).booleanValue();
                }
                // Returning true tells WebView the app handled the lost renderer so the process is
                // not killed; the callback exists from API 26, where the version test yields true.
                WebviewH5Log.INSTANCE.h5Report("webview_client_callback_render_process_gone", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
                return Build.VERSION.SDK_INT >= 26;
            }
        };
    }

    private WebViewChromeClient getWebChromeClient(VideoEnabledWebView webView) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(21)) {
            return (WebViewChromeClient) runtimeDirector.invocationDispatch(
                    21,
                    this,
                    webView
            );
        }

        // Two callbacks are wired in: progress updates that keep isLoading and the navigation view
        // in step, and window callbacks that open popups as new named views.
        WebViewChromeClient webChromeClient = new WebViewChromeClient(activity, webView, WebviewType.WEBVIEW_TYPE_ACTIVITY, name);
        webChromeClient.setProgressCallback(new ProgressCallback() {
            public static RuntimeDirector m__m;

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, new Object[]{webView, progress});
                    return;
                }
                // Any progress below 100 counts as loading, e.g. 40 sets true and 100 sets false,
                // before the navigation view refreshes.
                if (progress == 100) {
                    isLoading = false;
                } else {
                    isLoading = true;
                }
                updateNavigationView();
            }
        });

        webChromeClient.setWindowCallback(new WebViewChromeClient.WindowCallback() {
            public static RuntimeDirector m__m;
            public final String PREFIX = "WEBVIEW_NEW_WINDOW_";

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    return ((Boolean) runtimeDirector.invocationDispatch(
                            0,
                            this,
                            new Object[]{view, isDialog, isUserGesture, resultMsg}
                    )).booleanValue();
                }
                // A fresh name is chosen and a view is created and shown under it; the WebView
                // link is made on a later main-handler pass, and if the holder, its content view
                // or its WebView is missing then, the message is never sent and the popup gets no
                // WebView. Returning true tells WebView a window is being provided.
                String newWebViewName = findValidName();
                MiHoYoWebview.init(activity, newWebViewName);
                MiHoYoWebview.show(newWebViewName);
                MiHoYoWebview.mMainHandler.post(new Runnable() {
                    public static RuntimeDirector m__m;

                    @Override
                    public void run() {
                        RuntimeDirector runtimeDirector2 = m__m;
                        if (runtimeDirector2 != null && runtimeDirector2.isRedirect(0)) {
                            runtimeDirector2.invocationDispatch(0, this, ArrayHelper.EMPTY);
                            return;
                        }
                        ContentWebViewHolder holder = MiHoYoWebview.get(newWebViewName);
                        if (holder != null) {
                            ContentWebView newContentWebView = holder.getContentWebView();
                            if (newContentWebView != null) {
                                WebView newWebView = newContentWebView.getWebView();
                                if (newWebView != null) {
                                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                                    resultMsg.sendToTarget();
                                }
                            }
                        }
                    }
                });
                return true;
            }


            @Override
            public void onCloseWindow(WebView view) {
                RuntimeDirector runtimeDirector1 = m__m;
                if (runtimeDirector1 != null && runtimeDirector1.isRedirect(1)) {
                    runtimeDirector1.invocationDispatch(1, this, view);
                    return;
                }
                // Closing goes by the name the helper maps this WebView to; an unmapped WebView
                // gives an empty name and is ignored.
                String nameCurrent = MiHoYoWebview.getNameByWebView(view);
                if (!TextUtils.isEmpty(nameCurrent)) {
                    MiHoYoWebview.close(nameCurrent);
                }
            }

            private String findValidName() {
                RuntimeDirector runtimeDirector1 = m__m;
                if (runtimeDirector1 != null && runtimeDirector1.isRedirect(2)) {
                    return (String) runtimeDirector1.invocationDispatch(
                            2,
                            this,
                            ArrayHelper.EMPTY
                    );
                }

                // Returns the lowest free suffix: with WEBVIEW_NEW_WINDOW_0 and _1 taken it
                // returns _2, and if only _1 is taken it reuses _0.
                int i = 0;
                while (MiHoYoWebview.contains(PREFIX + i)) {
                    i++;
                }
                return PREFIX + i;
            }
        });
        return webChromeClient;
    }

    private boolean isFullScreenUrl(String url) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(22)) {
            return ((Boolean) runtimeDirector.invocationDispatch(22, this, url)).booleanValue();
        }

        // Same query test as checkScreenMode, but with no side effects and false for an empty URL.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // An opaque URI such as about:blank makes getQueryParameter throw, so it counts as not
        // full-screen.
        try {
            Uri uri = Uri.parse(url);
            String winMode = uri.getQueryParameter("win_mode");
            String mode = uri.getQueryParameter("mode");
            return TextUtils.equals(winMode, Window.WindowMode.FULLSCREEN.get()) || TextUtils.equals(mode, Window.WindowMode.FULLSCREEN.get());
        } catch (Exception e) {
            //parse exception
            return false;
        }
    }
}
