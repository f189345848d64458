/*
 * Owns one named ContentWebView and the carrier that puts it on screen, and keeps its hidden and
 * closed state. The constructor builds the web view and wires its close button to close(). load(),
 * setFrame() and setBackEnabled() only record values until the first show(), which creates the
 * carrier once from the stored url and backEnabled and then applies any stored frame. Once close()
 * has run, the methods that check isClosed return at once; setFrame(), setBackEnabled(), the plain
 * setters and getUserAgent() do not check it.
 */
package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import com.torvinor.support.basewebview.common.utils.DrawableUtils;
import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.torvinor.support.basewebview.h5log.WebviewH5Log;
import com.torvinor.support.basewebview.h5log.WebviewType;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.constants.Window;
import com.landaRen.sdk.webview.entity.GameFrame;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.HashMap;
import java.util.Map;

public class ContentWebViewHolder {

    public static RuntimeDirector m__m;

    // 加载的 webview
    public ContentWebView contentWebView;
    // 用来承载的容器（ActivityCarrier 或 DialogCarrier）
    public BaseCarrier carrier;
    // 用来加载到模块的 activity 容器
    public Activity activity;
    // 标识该 holder 是否已关闭
    public boolean isClosed = false;
    // 每次加载的 url
    public String url;
    // 每次加载的 frame
    public GameFrame gameFrame;
    // 是否能点返回后退
    public boolean backEnabled = true;
    // webview name
    public String name;
    // 是否隐藏
    public boolean isHide = true;
    // 标记是否是 Activity 被生命周期隐藏
    public boolean isHideDueToLifeCycle = false;
    // 是否以 activity 加载
    public boolean isActivityCarrier = false;

    public ContentWebViewHolder(Activity activity, String name) {
        this.name = name;
        this.activity = activity;
        // init() runs inside the constructor, so the web view exists before any caller can reach
        // load() or the settings methods.
        init();
    }

    private void init() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
            return;
        }
        contentWebView =  new ContentWebView(activity, name);
        registerListener();
    }

    private void registerListener() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        // Tapping the web view's close control goes through close(), so it gets the same once-only
        // handling as a close made in code.
        contentWebView.setCloseOnClickListener(new View.OnClickListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View view) {
                RuntimeDirector runtimeDirector = m__m;
                if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                    runtimeDirector.invocationDispatch(0, this, view);
                    return;
                }
                close();
            }
        });
    }

    /***
     * 加载 url 到 contentWebview
     */
    public void load(String url) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, url);
            return;
        }
        // A load after close() is dropped without recording the url.
        if (isClosed) {
            return;
        }
        // The url is stored before the null checks, so newCarrier() still sees it even when there
        // is no WebView to load it into yet; only the url recorded before the first show() decides
        // the carrier type.
        this.url = url;
        if (contentWebView != null && contentWebView.getWebView() != null) {
            contentWebView.getWebView().loadUrl(url);
        }
    }

    public void show() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, ArrayHelper.EMPTY);
            return;
        }
        if (isClosed) {
            return;
        }
        // The carrier is created once and reused; a later url with a different win_direction does
        // not switch between ActivityCarrier and DialogCarrier unless setCarrier() replaces it.
        if (this.carrier == null) {
            LogUtils.d("ContentWebView show : carrier is null and will be generated");
            carrier = newCarrier();
            // setWebView is called only when the carrier is created here, not when one is supplied
            // through setCarrier().
            carrier.setWebView(contentWebView);
        }
        carrier.show();
        // Both hide flags are cleared even if the carrier's show() returned early, so isHide
        // reflects the request rather than what is on screen.
        isHide = false;
        isHideDueToLifeCycle = false;
        // A frame recorded by setFrame(), before or after the first show, is pushed to the carrier
        // on every show, followed by a cover view relayout.
        if (gameFrame != null) {
            carrier.setFrame(gameFrame);
            if (contentWebView != null) {
                // 刷新 coverview 布局
                contentWebView.refreshCoverView(true);
            }
        }
    }

    public void hideDueToLifeCycle() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY);
            return;
        }
        if (isClosed) {
            return;
        }
        // When an ActivityCarrier hosts the page, lifecycle hides are refused; the WebActivity is
        // left as is and neither hide flag changes.
        if (isActivityCarrier) {
            // carrier 如果是以 Activity 加载进来的不让其执行 hide
            LogUtils.d("contentWebViewHolder refuse hide due to activity carrier");
            return;
        }
        // The lifecycle flag is set before hide() and stays true even when there is no carrier and
        // hide() changes nothing; the next show() clears it.
        isHideDueToLifeCycle = true;
        hide();
    }

    public void hide(){
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, ArrayHelper.EMPTY);
            return;
        }
        if (isClosed) {
            return;
        }
        // With no carrier yet, nothing is shown, so isHide keeps its value, which is true until
        // the first show.
        if (carrier != null) {
            carrier.hide();
            isHide = true;
        }
    }

    /**
     * 关闭
     */
    public void close() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, ArrayHelper.EMPTY);
            return;
        }
        // close() runs at most once; repeated taps or calls return here.
        if (isClosed) {
            return;
        }
        if (carrier != null) {
            carrier.close();
        }
        // The holder is marked closed even without a carrier, which blocks every later load, show
        // and settings change that checks isClosed.
        isClosed = true;
    }

    public String getName() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            return (String) runtimeDirector.invocationDispatch(7, this, ArrayHelper.EMPTY);
        }
        return name;
    }

    public void setName(String name) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, this, name);
            return;
        }
        this.name = name;
    }

    public String getUrl() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            return (String) runtimeDirector.invocationDispatch(9, this, ArrayHelper.EMPTY);
        }
        return url;
    }

    public void setUrl(String url) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            runtimeDirector.invocationDispatch(10, this,  url);
            return;
        }

        this.url = url;
    }

    public BaseCarrier getCarrier() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            return (BaseCarrier) runtimeDirector.invocationDispatch(11, this, ArrayHelper.EMPTY);
        }
        return carrier;
    }

    public boolean isHide() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            return (boolean) runtimeDirector.invocationDispatch(12, this, ArrayHelper.EMPTY);
        }
        return isHide;
    }

    public boolean isHideDueToLifeCycle() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            return (boolean) runtimeDirector.invocationDispatch(13, this, ArrayHelper.EMPTY);
        }
        return isHideDueToLifeCycle;
    }

    /**
     * A carrier set here replaces the lazily created one without touching isActivityCarrier, and
     * skips the setWebView call made in show().
     */
    public void setCarrier(BaseCarrier carrier) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, this,  carrier);
            return;
        }
        this.carrier = carrier;
    }

    public ContentWebView getContentWebView() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            return (ContentWebView) runtimeDirector.invocationDispatch(15, this, ArrayHelper.EMPTY);
        }
        return contentWebView;
    }

    public void setContentWebView(ContentWebView contentWebView) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            runtimeDirector.invocationDispatch(16, this,  contentWebView);
            return;
        }
        this.contentWebView = contentWebView;
    }

    /***
     * 设置 userAgent
     */
    public void setUserAgent(String userAgent) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            runtimeDirector.invocationDispatch(17, this,  userAgent);
            return;
        }
        if (isClosed) {
            return;
        }
        if (contentWebView != null && contentWebView.getWebView() != null) {
            contentWebView.getWebView().getSettings().setUserAgentString(userAgent);
        }
    }

    /***
     * 获取 userAgent
     */
    public String getUserAgent() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            return (String) runtimeDirector.invocationDispatch(18, this, ArrayHelper.EMPTY);
        }
        // Unlike setUserAgent(), this neither checks isClosed nor guards against a missing
        // WebView, so contentWebView and its WebView must be present.
        return contentWebView.getWebView().getSettings().getUserAgentString();
    }

    /***
     * 设置是否可以缩放
     */
    public void setZoomEnable(boolean zoomEnable) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            runtimeDirector.invocationDispatch(19, this,  zoomEnable);
            return;
        }
        if (isClosed) {
            return;
        }
        if (contentWebView != null && contentWebView.getWebView() != null) {
            contentWebView.getWebView().getSettings().setSupportZoom(zoomEnable);
        }
    }

    /***
     * 设置WebView的Frame的X, Y和宽度和高度
     * @param x X 坐标
     * @param y Y 坐标
     * @param width WebView 的宽度
     * @param height WebView 的高度
     * @param designWidth 设计稿的宽度，大于 0 时按屏幕宽度换算
     * @param designHeight 设计稿的高度，大于 0 时按屏幕高度换算
     */
    public void setFrame(int x, int y, int width, int height, int designWidth, int designHeight) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(20)) {
            runtimeDirector.invocationDispatch(20, this,  x, y, width, height, designWidth, designHeight);
            return;
        }
        // Scaling applies only when both design dimensions are positive; otherwise the four values
        // are used unchanged.
        if (designWidth > 0 && designHeight > 0) {
            DisplayMetrics real = new DisplayMetrics();
            // getRealMetrics gives the full display size, including system bar areas, so design
            // coordinates map onto the whole physical screen rather than the app window.
            activity.getWindow().getWindowManager().getDefaultDisplay().getRealMetrics(real);
            float xFactor = real.widthPixels;
            float yFactor = real.heightPixels;

            DisplayMetrics defaultMetrics = activity.getResources().getDisplayMetrics();
            // Both metric sets and their densities are reported under the holder's name on each
            // scaled call; the device stable density is added only from API 24 (N).
            Map<String,String> data = new HashMap<>();
            data.put("real_metrics",real.toString());
            data.put("real_metrics_dpi",String.valueOf(real.densityDpi));
            data.put("default_metrics",defaultMetrics.toString());
            data.put("default_metrics_dpi",String.valueOf(defaultMetrics.densityDpi));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data.put("device_dpi",String.valueOf(DisplayMetrics.DENSITY_DEVICE_STABLE));
            }
            WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_frame_calculate_width_height",name,data, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            // Each value is multiplied by the real screen size over the design size and truncated
            // toward zero. For a 1080x2340 screen and a 375x812 design, x=10 gives
            // 10*1080/375=28.8, stored as 28; y=20 gives 20*2340/812≈57.6, stored as 57; width 375
            // and height 812 give 1080 and 2340.
            gameFrame = new GameFrame((int) (x * xFactor / designWidth), (int) (y * yFactor / designHeight),
                    (int) (width * xFactor / designWidth), (int) (height * yFactor / designHeight));
        } else {
            gameFrame = new GameFrame(x, y, width, height);
        }

        // The new frame is not handed to the carrier here; the carrier receives it on the next
        // show(). A closed holder still accepts frames, because isClosed is not checked.
        if (contentWebView != null) {
            contentWebView.setFrame();
        }
    }

    /***
     * 设置是否可以上下拖动
     */
    public void setBouncesEnabled(boolean bouncesEnabled) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(21)) {
            runtimeDirector.invocationDispatch(21, this,  bouncesEnabled);
            return;
        }
        if (isClosed) {
            return;
        }
        if (contentWebView != null) {
            WebView webView = contentWebView.getWebView();
            if (webView != null) {
                // 设置 overscroll，关闭时上下拉过界没有阴影
                if (bouncesEnabled) {
                    webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                } else {
                    webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
            }
        }
    }

    /***
     * 设置是否可以返回（WebActivity 才有导航）
     */
    public void setBackEnabled(boolean backEnabled) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(22)) {
            runtimeDirector.invocationDispatch(22, this,  backEnabled);
            return;
        }
        // Only stored; it reaches a carrier through newCarrier(), so it must be set before the
        // first show() to take effect.
        this.backEnabled = backEnabled;
    }

    /***
     * 隐藏 WebView 的导航栏
     */
    public void hideNavigationBar(boolean hideNavigationBar) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(23)) {
            runtimeDirector.invocationDispatch(23, this,  hideNavigationBar);
            return;
        }
        if (isClosed) {
            return;
        }
        // The navigation bar is changed only while no frame has been set; once setFrame() has run,
        // this call does nothing.
        if (contentWebView != null && gameFrame == null) {
            contentWebView.hideNavigationBar(hideNavigationBar);
        }
    }

    /**
     * 初始化 carrier
     */
    private BaseCarrier newCarrier() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(24)) {
            return (BaseCarrier) runtimeDirector.invocationDispatch(24, this, ArrayHelper.EMPTY);
        }
        // Chooses the carrier by comparing the win_direction query parameter of the stored url
        // with the activity's current orientation.
        boolean directionMismatch = false;
        String direction = null;
        // An empty or null url, a missing win_direction, or a direction that matches the screen
        // all fall through to a DialogCarrier.
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri =Uri.parse(url);
                direction = uri.getQueryParameter("win_direction");
                // For example, a url whose win_direction equals the LANDSCAPE value, loaded while
                // the activity is in portrait, counts as a mismatch; the same url in landscape
                // does not.
                if (TextUtils.equals(direction, Window.WinDirection.LANDSCAPE.get()) && ScreenUtils.isPortrait(activity)) {
                    // 横屏 webview + 竖屏设备
                    directionMismatch = true;
                } else if (TextUtils.equals(direction, Window.WinDirection.PORTRAIT.get()) && ScreenUtils.isLandscape(activity)) {
                    // 竖屏webview + 横屏设备
                    directionMismatch = true;
                }
                // 方向与设备不一致时用 Activity 承载
                if (directionMismatch) {
                    // The portrait image is used when the page asks for portrait and the other
                    // image in every other mismatch case; it is set on the web parent layout
                    // before show() launches the activity.
                    Drawable drawable = DrawableUtils.getDrawable(activity, TextUtils.equals(direction, Window.WinDirection.PORTRAIT.get())? "sdk/img/webview_bg_v_default.png" : "sdk/img/webview_bg_default.png");
                    contentWebView.getWebParentLayout().setBackgroundDrawable(drawable);
                    // The flag is raised before the ActivityCarrier is constructed; if that or
                    // anything earlier in the try block throws, the catch logs it and the code
                    // below resets the flag and returns a DialogCarrier.
                    this.isActivityCarrier = true;
                    // The url's direction value becomes the carrier's orientation extra.
                    return new ActivityCarrier(activity, name, backEnabled, direction);
                }
            } catch (Exception e) {
                LogUtils.d("newCarrier",e);
            }
        }
        this.isActivityCarrier = false;
        return new DialogCarrier(activity, backEnabled);
    }
}
