/*
 * Bridges a Unity game and the SDK in both directions. Unity calls invoke or invokeReturn to run
 * SDK functions. SDK results come back through the static mCallback, which picks a Unity method by
 * function name and sends JSON text with UnitySendMessage. Asynchronous results are matched to
 * requests through the shared callback map, and the init result and login notification are held in
 * static fields. The static lifecycle hooks forward activity events to the same-named TorviNor
 * methods, and each named method of the class first checks the patch director with its own index,
 * 0 to 22, handing its arguments over and returning when it redirects.
 */
package com.landaren.torvinor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.torvinor.framework.ComboCallback;
import com.torvinor.framework.TorviNor;
import com.torvinor.framework.base.SDKConfig;
import com.landaRen.support.utils.AppStatusManager;
import com.landaRen.support.utils.GsonUtils;
import com.landaren.combo.SDKInternalTracer;
import com.landaren.combo.bridge.ITransferBridge;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComboForUnity implements ITransferBridge {
    // hotfix patch entry; when set and redirecting, calls are dispatched to the patch
    public static RuntimeDirector m__m;
    /**
     * Pending asynchronous requests: the key is the request index and the value is the function
     * name whose result answers it. An entry is removed when its result is delivered, so each
     * index is answered at most once.
     */
    public static HashMap<Integer, String> callback = new HashMap<>();
    /**
     * Gates delivery of the login_init result: while false, that result is only kept in initCache
     * instead of being sent to Unity.
     */
    public static boolean isInit = false;
    /**
     * Latest login_notify_login result; mCallback stores it here and does not forward it to Unity.
     */
    public static String loginCache;
    /**
     * The login_init result that arrived while isInit was false; a later one overwrites it.
     */
    public static String initCache;
    /**
     * Handler on the main looper, used by invoke so that SDK calls run on the UI thread whatever
     * thread Unity calls from.
     */
    public static Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Single routing point for SDK results, with branches tested in order. A name registered in
     * the callback map wins over the web, download and notify rules. A null or empty func falls
     * through to the last branch, which then sends nothing.
     */
    public static ComboCallback mCallback = new ComboCallback() {
        @Override
        public void onResult(String func, String result) {
            Log.d("ComboForUnity", "mCallback-->onResult: funcName :" + func + "  result:" + result);
            if ("login_init".equals(func)) {
                if (isInit) {
                    Log.d("ComboForUnity", "send init callback to Unity");
                    UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnInitResponse", result);
                } else {
                    initCache = result;
                }
            } else if (!TextUtils.isEmpty(func) && callback.containsValue(func)) {
                // Finds the first entry whose value equals func. With duplicate names only that
                // one entry is answered per result, and HashMap iteration order decides which one.
                for (Iterator<HashMap.Entry<Integer, String>> iterator = callback.entrySet().iterator();
                     iterator.hasNext(); ) {
                    HashMap.Entry<Integer, String> entry = iterator.next();
                    if (func.equals(entry.getValue())) {
                        // For key 3 this builds {"index":3,"data":"..."}; result goes in as a
                        // string, so Unity must parse the data field itself. If putOpt throws, the
                        // partly filled object is still sent.
                        JSONObject object = new JSONObject();
                        try {
                            object.putOpt("index", entry.getKey());
                            object.putOpt("data", result);
                        } catch (JSONException e) {
                            Log.e("ComboForUnity", "find funcName:" + func + ",but the put index json error", e);
                        }
                        // Removing through the iterator rather than the map keeps the loop valid,
                        // and the break ends it right after.
                        iterator.remove();
                        sendInvokeCallback(object.toString());
                        break;
                    }
                }
            } else if (!TextUtils.isEmpty(func) && ("login_notify_login").equals(func)) {
                Log.d("ComboForUnity", "login cache!");
                loginCache = result;
            } else if (!TextUtils.isEmpty(func) && func.startsWith("web")) {
                sendWebCallback(result);
            } else if (!TextUtils.isEmpty(func) && func.startsWith("download")) {
                sendDownloadCallback(func, result);
            } else {
                // A result that is not JSON leaves retObj null, so nothing is sent.
                JSONObject retObj = null;
                try {
                    retObj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // ret is compared as text so that an integer 0, a double 0.0 or the string "0" all
                // count as success; any other ret, or a missing one, drops the event.
                if (retObj != null
                        && !TextUtils.isEmpty(func)
                        && func.contains("notify_")
                        && retObj.opt("ret") != null
                        && ("0.0".equals(retObj.opt("ret").toString())
                        || "0".equals(retObj.opt("ret").toString()))) {
                    Map<String, String> data = new HashMap<>();
                    // The event is the text after the first notify_: account_notify_logout splits
                    // into [account_, logout] and gives logout. func needs text after notify_,
                    // because split drops a trailing empty part and index 1 would not exist.
                    data.put("event", func.split("notify_")[1]);
                    // param is sent as text: a nested data object becomes its JSON string, and a
                    // missing data gives an empty string.
                    data.put("param", retObj.opt("data") == null ? "" : retObj.opt("data").toString());
                    Log.d("ComboForUnity", "send OnNotificationCallback callback to Unity");
                    // This path calls UnitySendMessage directly, so the tracer report made in
                    // sendMessage does not happen for these notifications.
                    UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnNotificationCallback", GsonUtils.toString(data));
                }
            }
        }
    };

    @Override
    public void init(Activity activity) {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, activity);
            return;
        }
        // The app status is set before SDK config and TorviNor.init run.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.AppStatus.STATUS_NORMAL);
        // The config result is ignored, and TorviNor.init runs as soon as this call returns rather
        // than after the callback fires.
        SDKConfig.Companion.getInstance().init(activity, new ComboCallback() {
            @Override
            public void onResult(String func, String result) {
                // config init result is not used
            }
        });
        TorviNor.init();
    }

    @Override
    public void sendMessage(String target, String method, String message) {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, target, method, message);
            return;
        }
        // Only notifications are reported to the tracer; every message is then passed unchanged to
        // Unity.
        if (method.equals("OnNotificationCallback")) {
            SDKInternalTracer.INSTANCE.reportNotify(message);
        }
        UnityPlayer.UnitySendMessage(target, method, message);
    }

    @Override
    public Activity currentActivity() {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (Activity) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
        }
        // Returns Unity's current activity, which need not be the activity given to init.
        return UnityPlayer.currentActivity;
    }

    public static String invokeReturn(String funcName, String param) {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            return (String) m__m.invocationDispatch(3, null, funcName, param);
        }
        // Runs synchronously on the caller's thread; the tracer records function, parameter and
        // result before the result is returned.
        String result = ComboInternal.INSTANCE.invokeReturn(funcName, param);
        SDKInternalTracer.INSTANCE.reportInvokeReturn(funcName, param, result);
        return result;
    }

    public static void invoke(String funcName, String param, int index) {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, null, funcName, param, index);
            return;
        }
        // Posting makes the call asynchronous: invoke returns at once and the SDK call runs later
        // on the main thread with the same index. An answer routed through the callback map
        // reaches Unity as OnGetInvokeResponse, with the map key as its index.
        mMainHandler.post(() -> ComboInternal.INSTANCE.invoke(funcName, param, index));
    }

    private static void sendInvokeCallback(String data) {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, null, data);
            return;
        }
        Log.d("ComboForUnity", "send OnGetInvokeResponse callback to Unity");
        // data is the JSON built in mCallback, with index and data fields.
        UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnGetInvokeResponse", data);
    }

    private static void sendWebCallback(String values) {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, null, values);
            return;
        }
        Log.d("ComboForUnity", "send OnOtherNotifyCallback callback to Unity");
        // values is stored as a string, so a JSON payload such as {"a":1} arrives escaped inside
        // the values field. putOpt leaves the key out when values is null.
        JSONObject data = new JSONObject();
        try {
            data.putOpt("module", "web");
            data.putOpt("values", values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnOtherNotifyCallback", data.toString());
    }

    private static void sendDownloadCallback(String func, String result) {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, null, func, result);
            return;
        }
        try {
            // A result that is not JSON, or whose ret is not 0 or 0.0, sends nothing; the parse
            // error is only printed.
            JSONObject retObj = new JSONObject(result);
            if (retObj.opt("ret") != null
                    && ("0.0".equals(retObj.opt("ret").toString())
                    || "0".equals(retObj.opt("ret").toString()))) {
                String msg = getDataObj(func, retObj);
                Log.d("ComboForUnity", "send OnDownloadNotificationCallback callback to Unity :" + msg);
                UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnDownloadNotificationCallback", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String getDataObj(String func, JSONObject retObj) {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            return (String) m__m.invocationDispatch(8, null, func, retObj);
        }
        JSONObject data = new JSONObject();
        try {
            // func must contain notify_ followed by text: download_notify_progress gives event
            // progress. Without it, index 1 of the split is missing, and that error is not a
            // JSONException.
            data.putOpt("event", func.split("notify_")[1]);
            // Unlike the notification path, param keeps the data value as it is, so a nested
            // object stays nested: ret 0 with data {"p":50} yields
            // {"event":"progress","param":{"p":50}}.
            data.putOpt("param", retObj.opt("data") == null ? "" : retObj.opt("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    // sdk life cycle start
    public static void onStart() {
        // Like each hook below, this forwards one to one to the same-named TorviNor method, with
        // arguments passed through unchanged; the host activity's overrides call these hooks.
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, null, ArrayHelper.EMPTY);
            return;
        }
        TorviNor.onStart();
    }

    public static void onResume() {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, null, ArrayHelper.EMPTY);
            return;
        }
        TorviNor.onResume();
    }

    public static void onRestart() {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, null, ArrayHelper.EMPTY);
            return;
        }
        TorviNor.onRestart();
    }

    public static void onPause() {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, null, ArrayHelper.EMPTY);
            return;
        }
        TorviNor.onPause();
    }

    public static void onStop() {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, null, ArrayHelper.EMPTY);
            return;
        }
        TorviNor.onStop();
    }

    public static void onDestroy() {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(14)) {
            m__m.invocationDispatch(14, null, ArrayHelper.EMPTY);
            return;
        }
        TorviNor.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(15)) {
            m__m.invocationDispatch(15, null, intent);
            return;
        }
        TorviNor.onNewIntent(intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(16)) {
            m__m.invocationDispatch(16, null, requestCode, permissions, grantResults);
            return;
        }
        TorviNor.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onAttachedToWindow() {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(17)) {
            m__m.invocationDispatch(17, null, ArrayHelper.EMPTY);
            return;
        }
        TorviNor.onAttachedToWindow();
    }

    public static void onDetachedFromWindow() {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(18)) {
            m__m.invocationDispatch(18, null, ArrayHelper.EMPTY);
            return;
        }
        TorviNor.onDetachedFromWindow();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(19)) {
            m__m.invocationDispatch(19, null, requestCode, resultCode, data);
            return;
        }
        TorviNor.onActivityResult(requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle outState) {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(20)) {
            m__m.invocationDispatch(20, null, outState);
            return;
        }
        TorviNor.onSaveInstanceState(outState);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(21)) {
            m__m.invocationDispatch(21, null, newConfig);
            return;
        }
        TorviNor.onConfigurationChanged(newConfig);
    }

    public static void onBackPressed() {
        RuntimeDirector m__m = ComboForUnity.m__m;
        if (m__m != null && m__m.isRedirect(22)) {
            m__m.invocationDispatch(22, null, ArrayHelper.EMPTY);
            return;
        }
        // Reached from the activity's key dispatch when the SDK UI stack is not empty.
        TorviNor.onBackPressed();
    }
}
