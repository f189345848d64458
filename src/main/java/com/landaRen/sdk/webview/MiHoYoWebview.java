/*
 * Offers a static, name-keyed API for creating, loading, showing, hiding, resizing and configuring
 * embedded web views, each owned by a ContentWebViewHolder. Most public calls follow the same
 * path: return early when the global auto-test flag is set, report the call through WebviewH5Log,
 * reject an empty name, and then post the real work to the main-thread handler. Shared state is
 * the holder map, the per-name user-agent map and an insertion-ordered name set used by the
 * lifecycle hide and show. A name must go through init before load, show, setFrame or any setter
 * acts, because their posted tasks return quietly when no holder exists.
 */
package com.landaRen.sdk.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.torvinor.support.basewebview.h5log.WebviewH5Log;
import com.torvinor.support.basewebview.h5log.WebviewType;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.sdk.webview.framework.WebViewManager;
import com.landaRen.sdk.webview.module.preload.PreloadManager;
import com.landaRen.support.utils.StringUtils;
import com.landaren.combo.bridge.ITransferBridge;
import com.landaren.combo.bridge.TransferBridgeFactory;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.utils.JSONHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * All members are static, so each holder stays reachable from anywhere until remove(name) runs for
 * its name.
 */
public class MiHoYoWebview {

    /**
     * Volatile because it is written on the main thread and read by caller threads that spin on
     * it. When it is non-empty, every later init pushes it into the new view and copies it into
     * defaultUa. getGlobalUserAgent fills it lazily.
     */
    public volatile static String globalUserAgent;
    /**
     * Written by each init task, taken either from globalUserAgent or from the new view's own
     * string. Volatile so the spin loops in init can see the main-thread write. getUserAgent uses
     * it as the fallback and setUserAgentCloud uses it as the prefix.
     */
    public volatile static String defaultUa;

    /**
     * Every view change goes through this handler, so tasks run on the UI thread in the order they
     * were posted. That ordering is why init followed by load from the same background thread
     * still finds the holder.
     */
    public static Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps creation order and ignores duplicates, so calling init again with a name keeps that
     * name's first position. It is only changed inside tasks running on the main thread.
     */
    public static LinkedHashSet<String> webviewNameList = new LinkedHashSet<>();
    /**
     * Concurrent so that get, contains and getNameByWebView can read it from any thread. A second
     * init under the same name replaces the entry; the preload name in init(Activity, String) is
     * the one exception.
     */
    public static ConcurrentHashMap<String, ContentWebViewHolder> cacheContentWebViews = new ConcurrentHashMap<>();
    /**
     * Written directly on the caller's thread rather than in a posted task, so getUserAgent sees a
     * new value at once. remove does not clear it.
     */
    public static ConcurrentHashMap<String, String> cacheUserAgents = new ConcurrentHashMap<>();

    /**
     * Supplies the current activity for init(name), getGlobalUserAgent and the preload overloads
     * that take no activity.
     */
    public static ITransferBridge mTransferBridge = TransferBridgeFactory.INSTANCE.loadITransferBridge();

    /**
     * Creates a holder on the main thread for the given activity. When called off the main thread,
     * the caller then spins until defaultUa is non-empty. If an earlier init already set
     * defaultUa, the wait ends at once, even before this task has run. On the main thread the
     * method returns while its task is still queued.
     */
    public static void init(Activity activity, String name) {
        if (isAutoTest()) {
            return;
        }

        WebviewH5Log.INSTANCE.h5Report("webview_invoke_init", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("init:%s", name));
        // The report above has already gone out, so rejected names are still logged as init calls.
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                //当webview的名称为:preload_webview_name时，在即有缓存中存活的情况下，不允许再次创建，所以只有一个预加载的webview实例
                //也就是说我们允许创建多个webview，唯一这一个不允许多个实例
                if ("preload_webview_name".equals(name) && cacheContentWebViews.get(name) != null) {
                    return;
                }

                // The new holder replaces any holder already stored under this name. The name set
                // keeps its original position for that name.
                ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(activity, name);
                cacheContentWebViews.put(name, contentWebViewHolder);
                webviewNameList.add(name);

                // A non-empty global agent wins: it is applied to the view and becomes defaultUa.
                // With no global agent, defaultUa becomes whatever string the new view reports.
                if (!TextUtils.isEmpty(globalUserAgent)) {
                    contentWebViewHolder.setUserAgent(globalUserAgent);
                    defaultUa = globalUserAgent;
                } else {
                    defaultUa = contentWebViewHolder.getUserAgent();
                }
            }
        });

        // 非主线程调用时，等待主线程设置好默认UA
        if (Looper.myLooper() != Looper.getMainLooper()) {
            while (TextUtils.isEmpty(MiHoYoWebview.defaultUa)) ;
        }
    }

    /**
     * Hands the callback to the named holder's ContentWebView on the main thread. If init for that
     * name has not run, the callback is dropped without a log.
     */
    public static void setUniWebViewListener(String name, Function1<String, Unit> callback) {
        if (isAutoTest()) {
            return;
        }
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_uniwebview_listener", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("set uniwebview listener:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(() -> {
            ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
            LogUtils.d("set uniwebview listener");
            if (contentWebViewHolder == null) {
                return;
            }
            contentWebViewHolder.getContentWebView().setUniWebViewListener(callback);
        });
    }

    /**
     * Same as the Activity overload, but the activity comes from the bridge when the task runs,
     * not when the call is made. There is no preload-name guard, so any existing holder for the
     * name is always replaced.
     */
    public static void init(final String name) {
        if (isAutoTest()) {
            return;
        }

        WebviewH5Log.INSTANCE.h5Report("webview_invoke_init", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("init:%s", name));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(mTransferBridge.currentActivity(), name);
                LogUtils.d("init contentWebViewHolder " + contentWebViewHolder);
                cacheContentWebViews.put(name, contentWebViewHolder);
                webviewNameList.add(name);

                if (!TextUtils.isEmpty(globalUserAgent)) {
                    contentWebViewHolder.setUserAgent(globalUserAgent);
                    defaultUa = globalUserAgent;
                } else {
                    defaultUa = contentWebViewHolder.getUserAgent();
                }
            }
        });

        // 非主线程调用时，等待主线程设置好默认UA
        if (Looper.myLooper() != Looper.getMainLooper()) {
            while (TextUtils.isEmpty(MiHoYoWebview.defaultUa)) ;
        }
    }

    /**
     * The url is reported before validation, so an empty url is logged and then ignored. Unlike
     * the other setters, a missing holder here is logged as an error rather than skipped in
     * silence.
     */
    public static void load(final String name, final String url) {
        if (isAutoTest()) {
            return;
        }

        LogUtils.d(StringUtils.safeFormat("load:%s,url:%s", name, url));
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_load", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (null == contentWebViewHolder) {
                    LogUtils.e(StringUtils.safeFormat("the name %s does not init,please check it!!!", name));
                    return;
                }
                contentWebViewHolder.load(url);
            }
        });
    }

    /**
     * Hides the named view if its holder exists; an unknown name does nothing.
     */
    public static void hide(String name) {
        if (isAutoTest()) {
            return;
        }

        WebviewH5Log.INSTANCE.h5Report("webview_invoke_hide", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("hide:%s", name));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hide();
                }
            }
        });
    }

    /**
     * 将所有当前未隐藏的webview因生命周期而隐藏
     */
    public static void hideDueToLifeCycle() {

        // Has no auto-test guard. The name list is serialised for the report at call time, before
        // the posted task runs.
        LogUtils.d("hideDueToLifeCycle");
        HashMap<String, String> params = new HashMap<>();
        params.put("webview_name_list", JSONHelper.INSTANCE.toJSONString(webviewNameList));
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_hide_due_to_life_cycle", null, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                //按名字倒序处理，最后创建的webview最先隐藏
                List<String> tempWebViewNameList = new ArrayList<>(webviewNameList);
                Collections.reverse(tempWebViewNameList);
                for (String name : tempWebViewNameList) {
                    ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                    // Views already hidden are skipped, so only the views visible at this moment
                    // are hidden through the lifecycle path.
                    if (contentWebViewHolder == null || contentWebViewHolder.isHide()) {
                        continue;
                    }
                    contentWebViewHolder.hideDueToLifeCycle();
                }
            }
        });
    }

    /**
     * 只有isHideDueToLifeCycle的才会进行show操作
     */
    public static void showDueToLifeCycle() {

        // Also has no auto-test guard. The task runs 300 ms after posting and walks the names in
        // creation order, the reverse of hideDueToLifeCycle.
        LogUtils.d("showDueToLifeCycle");
        HashMap<String, String> params = new HashMap<>();
        params.put("webview_name_list", JSONHelper.INSTANCE.toJSONString(webviewNameList));
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_show_due_to_life_cycle", null, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (String name : webviewNameList) {
                    ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                    // A view is shown only if it is hidden and its holder also reports the
                    // lifecycle flag, so views hidden through hide(name) are meant to stay hidden
                    // here.
                    if (contentWebViewHolder == null || !contentWebViewHolder.isHide() || !contentWebViewHolder.isHideDueToLifeCycle()) {
                        continue;
                    }
                    contentWebViewHolder.show();
                }
            }
        }, 300);
    }

    /**
     * 展示前面生成的webview
     */
    public static void show(final String name) {
        // Shows a holder created earlier by init; an unknown name only produces the log line
        // inside the task.
        if (isAutoTest()) {
            return;
        }

        WebviewH5Log.INSTANCE.h5Report("webview_invoke_show", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("show:%s", name));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("Runnable show:" + name + ",contentWebViewHolder:" + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.show();
                }
            }
        });
    }

    /**
     * 手势缩放开关
     */
    public static void setZoomEnable(final String name, final boolean enabled) {
        // Primitive overload. It is reported as set_zoom_enable, while the boxed overload below
        // uses set_zoom_enabled.
        if (isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("enabled", "" + enabled);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_zoom_enable", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setZoomEnable:%s,enabled:%s", name, "" + enabled));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setZoomEnable(enabled);
                }
            }
        });
    }


    /**
     * Boxed overload. A null enabled value is reported as the text "null" and then passed on to
     * the holder as it is.
     */
    public static void setZoomEnabled(final String name, final Boolean enabled) {
        if (isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("enabled", "" + enabled);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_zoom_enabled", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setZoomEnable:%s,enabled:%s", name, "" + enabled));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setZoomEnable(enabled);
                }

            }
        });
    }

    /**
     * 设置webview大小
     */
    public static void setFrame(final String name, final int x, final int y, final int width, final int height,
        final int unityWidth, final int unityHeight) {
        // The six int values are passed to the holder unchanged. unityWidth and unityHeight are
        // sent alongside the position and size, not used to scale them here.
        if (isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("x", "" + x);
        params.put("y", "" + y);
        params.put("width", "" + width);
        params.put("height", "" + height);
        params.put("unityWidth", "" + unityWidth);
        params.put("unityHeight", "" + unityHeight);
        // Both setFrame overloads report under this same event name.
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_zoom_frame", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setFrame:%s,x:%s,y:%s,width:%s,height:%s,unityWidth:%s,unityHeight:%s",
            name, x + "", y + "", width + "", height + "", unityWidth + "", unityHeight + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setFrame(x, y, width, height, unityWidth, unityHeight);
            }
        });
    }

    /**
     * 需要在init之后调用
     */
    public static void setFrame(final String name, final Integer x, final Integer y, final Integer width, final Integer height,
        final Integer unityWidth, final Integer unityHeight) {
        // Integer overload with the same flow. Because tasks run in posting order, calling it
        // after init from the same thread is enough for it to find the holder.
        if (isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("x", "" + x);
        params.put("y", "" + y);
        params.put("width", "" + width);
        params.put("height", "" + height);
        params.put("unityWidth", "" + unityWidth);
        params.put("unityHeight", "" + unityHeight);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_zoom_frame", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setFrame:%s,x:%s,y:%s,width:%s,height:%s,unityWidth:%s,unityHeight:%s",
            name, x + "", y + "", width + "", height + "", unityWidth + "", unityHeight + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setFrame(x, y, width, height, unityWidth, unityHeight);
            }
        });
    }

    /**
     * 设置弹性效果
     */
    public static void setBouncesEnabled(final String name, final Boolean enabled) {
        // Boxed overload; it reports and forwards exactly as the primitive one does.
        if (isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("enabled", "" + enabled);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_bounces_enabled", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);

        LogUtils.d(StringUtils.safeFormat("setBouncesEnabled:%s,enabled:%s", name, "" + enabled));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBouncesEnabled(enabled);
                }
            }
        });
    }

    /**
     * Primitive overload of setBouncesEnabled; it reports under the same event name.
     */
    public static void setBouncesEnabled(final String name, final boolean enabled) {
        if (isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("enabled", "" + enabled);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_bounces_enabled", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setBouncesEnabled:%s,enabled:%s", name, "" + enabled));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBouncesEnabled(enabled);
                }
            }
        });
    }

    /**
     * 关闭webview
     */
    public static void close(final String name) {
        // Only asks the holder to close. This method leaves both the holder map and the name set
        // untouched; remove(name) is what drops the entry.
        if (isAutoTest()) {
            return;
        }

        WebviewH5Log.INSTANCE.h5Report("webview_invoke_close", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("close:%s", name));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.close();
                }
            }
        });
    }

    /**
     * 设置是否可返回
     */
    public static void setBackButtonEnabled(final String name, final Boolean enabled) {
        // Boxed overload; the holder method that receives the value is setBackEnabled.
        if (isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("enabled", "" + enabled);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_back_button_enabled", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setBackButtonEnabled:%s,enabled:%s", name, "" + enabled));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBackEnabled(enabled);
                }
            }
        });
    }

    /**
     * Primitive overload with the same report name and the same holder call.
     */
    public static void setBackButtonEnabled(final String name, final boolean enabled) {
        if (isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("enabled", "" + enabled);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_back_button_enabled", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setBackButtonEnabled:%s,enabled:%s", name, "" + enabled));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.setBackEnabled(enabled);
                }
            }
        });
    }

    /**
     * 获取UA
     */
    public static String getUserAgent(String name) {
        // Answers on the caller's thread with no main-thread post, reading only the two cached
        // values. An empty name returns "" after reporting.
        if (isAutoTest()) {
            return "";
        }

        HashMap<String, String> params = new HashMap<>();
        LogUtils.d(StringUtils.safeFormat("getUserAgent:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            params.put("userAgent", "");
            WebviewH5Log.INSTANCE.h5Report("webview_invoke_get_user_agent", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            return "";
        }
        // A per-name UA from setUserAgent or setUserAgentCloud wins over defaultUa. For the cloud
        // variant this returns defaultUa followed by the appended content.
        // defaultUa may still be null if no init has run yet.
        if (cacheUserAgents.containsKey(name)) {
            params.put("userAgent", cacheUserAgents.get(name));
            WebviewH5Log.INSTANCE.h5Report("webview_invoke_get_user_agent", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
            return cacheUserAgents.get(name);
        }
        // With no per-name entry, every name returns the shared defaultUa.
        params.put("userAgent", defaultUa);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_get_user_agent", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        return defaultUa;
    }

    /**
     * 设置全局的UA
     */
    public static void setGlobalUserAgent(String globalUserAgent) {
        // Has no auto-test guard. Views created before this call keep their current agent; only
        // holders built by later init calls receive it.
        MiHoYoWebview.globalUserAgent = globalUserAgent;
        HashMap<String, String> params = new HashMap<>();
        params.put("globalUserAgent", globalUserAgent);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_global_user_agent", null, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
    }

    /**
     * Fills globalUserAgent lazily, if it is empty, by creating a temporary WebView for the
     * current activity, reading its settings string and handing the view back to
     * WebViewManager.onDestroy. Off the main thread, the work is posted and the caller spins until
     * the field is non-empty. On the main thread, it runs inline.
     */
    public static String getGlobalUserAgent() {
        if (isAutoTest()) {
            return "";
        }

        if (TextUtils.isEmpty(globalUserAgent)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = WebViewManager.getInstance().getWebView(mTransferBridge.currentActivity());
                        globalUserAgent = webView.getSettings().getUserAgentString();
                        WebViewManager.getInstance().onDestroy(webView);
                    }
                });
                // 等待主线程取得UA
                while (TextUtils.isEmpty(globalUserAgent)) ;
            } else {
                WebView webView = WebViewManager.getInstance().getWebView(mTransferBridge.currentActivity());
                globalUserAgent = webView.getSettings().getUserAgentString();
                WebViewManager.getInstance().onDestroy(webView);
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("globalUserAgent", globalUserAgent);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_get_global_user_agent", null, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        return globalUserAgent;
    }

    /**
     * 设置UA
     */
    public static void setUserAgent(final String name, final String content) {
        // The cache is written before the post, so getUserAgent returns content at once. If the
        // holder does not exist yet, only the cache keeps the value, because init applies
        // globalUserAgent and never reads cacheUserAgents.
        if (isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("userAgent", content);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_user_agent", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setUserAgent:%s,content:%s", name, content));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        cacheUserAgents.put(name, content);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setUserAgent(content);

            }
        });
    }

    /**
     * 在默认用户代理字符串后追加内容
     */
    public static void setUserAgentCloud(final String name, final String content) {
        // Reported under the same event name and log text as setUserAgent, so the two calls look
        // alike in the reports.
        if (isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("userAgent", content);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_set_user_agent", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("setUserAgent:%s,content:%s", name, content));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        // The cache and the view both get defaultUa, a space, then content. For example,
        // defaultUa "UA/1" and content "cloud" gives "UA/1 cloud", which getUserAgent returns.
        cacheUserAgents.put(name, defaultUa + " " + content);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                // defaultUa is read again when this task runs, not taken from the string stored in
                // the cache above.
                contentWebViewHolder.setUserAgent(defaultUa + " " + content);
            }
        });
    }

    /**
     * Boxed overload; the value is logged and forwarded to the holder as given.
     */
    public static void hideNavigationBar(final String name, final Boolean enabled) {
        if (isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("hideNavigationBar", "" + enabled);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_hide_navigation_bar", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("hideNavigationBar:%s,enabled:%s", name, "" + enabled));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hideNavigationBar(enabled);
                }
            }
        });
    }

    /**
     * Primitive overload; it reports under the same event name as the boxed one.
     */
    public static void hideNavigationBar(final String name, final boolean enabled) {
        if (isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("hideNavigationBar", "" + enabled);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_hide_navigation_bar", name, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        LogUtils.d(StringUtils.safeFormat("hideNavigationBar:%s,enabled:%s", name, "" + enabled));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                if (contentWebViewHolder != null) {
                    contentWebViewHolder.hideNavigationBar(enabled);
                }
            }
        });
    }

    /**
     * Reads the map directly and returns null for an unknown name. It sees only init tasks that
     * have already run on the main thread.
     */
    public static ContentWebViewHolder get(String name) {
        return cacheContentWebViews.get(name);
    }

    /**
     * Like get, it reflects only posted init and remove tasks that have already run.
     */
    public static boolean contains(String name) {
        return cacheContentWebViews.containsKey(name);
    }

    /**
     * Scans every holder and compares each one's inner WebView by identity, not equality. It
     * returns "" for a null view or when no holder matches.
     */
    public static String getNameByWebView(WebView webView) {
        if (webView != null) {
            for (Map.Entry<String, ContentWebViewHolder> entry : cacheContentWebViews.entrySet()) {
                final ContentWebViewHolder holder = entry.getValue();
                if (holder != null) {
                    ContentWebView contentWebView = holder.getContentWebView();
                    if (contentWebView != null) {
                        if (contentWebView.getWebView() == webView) {
                            return entry.getKey();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Looks up the bridge's current activity at call time, then uses the four-argument path with
     * enableApiPreLoad set to false.
     */
    public static void preload(String env, String gameBiz) {
        preload(mTransferBridge.currentActivity(), env, gameBiz);
    }

    /**
     * Looks up the bridge's current activity at call time and passes the flag through.
     */
    public static void preload(String env, String gameBiz, boolean enableApiPreLoad) {
        preload(mTransferBridge.currentActivity(), env, gameBiz, enableApiPreLoad);
    }

    /**
     * Defaults enableApiPreLoad to false, so this path always reaches PreloadManager unless
     * auto-test is on.
     */
    public static void preload(Activity activity, String env, String gameBiz) {
        preload(activity, env, gameBiz, false);
    }

    /**
     * When enableApiPreLoad is true, the call stops after the report and PreloadManager is left
     * untouched. Otherwise env and gameBiz are set before load is called with the activity.
     */
    public static void preload(Activity activity, String env, String gameBiz, boolean enableApiPreLoad) {
        if (isAutoTest()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("env", env);
        params.put("gameBiz", gameBiz);
        params.put("enableApiPreLoad", "" + enableApiPreLoad);
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_preload", null, params, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        if (enableApiPreLoad) {
            LogUtils.d("preload enableApiPreLoad true,return");
            return;
        }
        PreloadManager.INSTANCE.setEnv(env);
        PreloadManager.INSTANCE.setGameBiz(gameBiz);
        PreloadManager.INSTANCE.load(activity);
    }

    /**
     * 释放缓存中的引用
     */
    public static void remove(final String name) {
        // Has no auto-test guard. An empty name returns before the report is sent, unlike the
        // other calls, which report first.
        LogUtils.d(StringUtils.safeFormat("remove: name:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        WebviewH5Log.INSTANCE.h5Report("webview_invoke_remove", name, null, WebviewType.WEBVIEW_TYPE_ACTIVITY);
        // Runs on the main thread so it comes after any tasks already posted for this name. An
        // earlier init or show for the name still runs before the entry is dropped.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                cacheContentWebViews.remove(name);
                webviewNameList.remove(name);
            }
        });
    }

    /**
     * True for both null and "", so every guarded call treats these two the same way.
     */
    private static boolean nameIsNull(String name) {
        return TextUtils.isEmpty(name);
    }

    /**
     * 设置事件接口
     */
    public static void setCallbackListener(Listener msListener) {
        // Stores one shared listener and replaces any earlier one; null is accepted.
        listener = msListener;
    }

    /**
     * Public and static, so it is read directly rather than through a getter.
     */
    public static Listener listener;

    /**
     * Callback for close and page-finish events, set through setCallbackListener.
     */
    public interface Listener {
        void onClose();

        void onPageFinish();
    }

    /**
     * Returns false when launchInternal() is null. Otherwise the result comes from
     * isGlobalAutoTest(), and launchInternal() is called a second time to get it.
     */
    private static Boolean isAutoTest() {
        if (ComboInternal.INSTANCE.launchInternal() == null) {
            return false;
        }
        return ComboInternal.INSTANCE.launchInternal().isGlobalAutoTest();
    }

    /**
     * 空实现，不做任何处理
     */
    public static void setShowSpinnerWhileLoading(String name, Boolean hasSpinner) {
    }

    /**
     * Primitive overload; like the boxed one it does no reporting or logging.
     */
    public static void setShowSpinnerWhileLoading(String name, boolean enabled) {
    }
}
