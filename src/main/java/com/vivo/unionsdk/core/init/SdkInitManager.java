/*
 * Process-wide singleton that coordinates SDK start-up. init prepares the runtime, policies and
 * crash reporting, and copies the config into configMap. It then creates a proxy that queues every
 * ISdkClient call in apiQueue, may install a hostname blacklist, and starts ClientLoader. Callers
 * always use getClient's proxy, so calls made before loading finishes wait in the queue until the
 * dispatcher receives a real client. degrade feeds the loader's fallback client to the same
 * dispatcher. The activity cache lives until takeActivityInfos consumes it once.
 */
package com.vivo.unionsdk.core.init;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.vivo.unionsdk.core.init.dispatch.ApiCall;
import com.vivo.unionsdk.dispatch.ApiDispatcher;
import com.vivo.unionsdk.dynamic.stability.CrashReporter;
import com.vivo.unionsdk.dynamic.stability.InitStability;
import com.vivo.unionsdk.open.MiitIds;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.shared.ActivityInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.manager.PrivacyManager;
import com.vivo.unionsdk.platform.info.cache.ActivityInfoCache;
import com.vivo.unionsdk.policy.SwitchPolicyManager;
import com.vivo.unionsdk.runtime.SdkRuntime;
import com.vivo.unionsdk.security.SdkHostnameVerifier;
import com.vivo.unionsdk.tracker.DataReporter;
import com.vivo.unionsdk.utils.DoubleCallInterceptor;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SdkInitManager {

    private static final String TAG = "SdkInitManager";

    /**
     * When DoubleCallInterceptor flags a repeat call to one of these names, the proxy drops it.
     */
    private static final Set<String> onceApis = new HashSet<>();

    static {
        onceApis.add("payV2");
        onceApis.add("payV2Now");
        onceApis.add("login");
    }

    /**
     * Every API in onceApis plus three payment-related names; calling any of them fetches device
     * IDs before enqueueing.
     */
    private static final Set<String> deviceIdApis = new HashSet<>();

    static {
        // Static blocks run in source order, so onceApis is already filled here.
        deviceIdApis.addAll(onceApis);
        deviceIdApis.add("recharge");
        deviceIdApis.add("paySign");
        deviceIdApis.add("payWithhold");
    }

    /**
     * Null until ClientLoadCallback assigns the loaded client.
     */
    ISdkClient sdkClient;
    ISdkClient degradeClient;
    SdkInitCallback initCallback;

    /**
     * Stays 1 until init; used when onPrivacyAgreed updates the privacy status.
     */
    private int appType = 1;

    /**
     * Hosts that are not blacklisted are checked by this delegate.
     */
    private final HostnameVerifier hostnameVerifier = new SdkHostnameVerifier(false);
    private Context appContext;

    /**
     * 启动参数等配置项
     */
    final Map<String, String> configMap = new HashMap<>();

    /**
     * The proxy enqueues calls here, and InitTask or degrade later call init on the same instance.
     */
    final ApiDispatcher apiQueue = new ApiDispatcher();

    /**
     * 通过代理转发的{@link ISdkClient}实例，sdk初始化过程中的接口调用会被加入队列稍后执行
     */
    private ISdkClient proxyClient;

    /**
     * activity信息缓存，sdk初始化之前生效
     */
    private ActivityInfoCache activityCache = new ActivityInfoCache();

    private SdkInitManager() {
    }

    /**
     * Built lazily; init also calls this before loading so that no API call can bypass the queue.
     */
    public ISdkClient getClient() {
        if (proxyClient == null) {
            proxyClient = createProxyClient();
        }
        return proxyClient;
    }

    /**
     * Before loading finishes this returns this class's loader; afterwards it returns the loader
     * that defined the client class.
     */
    public ClassLoader getClientClassLoader() {
        if (sdkClient == null) {
            return SdkInitManager.class.getClassLoader();
        }
        return sdkClient.getClass().getClassLoader();
    }

    /**
     * Active only if hostBlockSwitch is anything other than "false" and the host package name
     * appears in the hostBlockPackages string.
     */
    private void installHostnameBlacklist(Context context) {
        try {
            String s = SwitchPolicyManager.getInstance().getString("hostBlockSwitch", "false");
            if (TextUtils.equals(s, "false")) {
                return;
            }
            s = SwitchPolicyManager.getInstance().getString("hostBlockPackages", "");
            if (!s.contains(context.getPackageName())) {
                return;
            }
            final String blackList = SwitchPolicyManager.getInstance().getString("hostBlackList", "");
            // 黑名单中的域名,强制直接返回校验失败,其他域名委托给原本的验证类做域名校验
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Matching is by substring: a hostname is rejected if it occurs anywhere in
                    // the blacklist string, and an empty list rejects nothing.
                    if (!TextUtils.isEmpty(blackList) && blackList.contains(hostname)) {
                        LOG.e(TAG, "verify, is in the blacklist");
                        return false;
                    }
                    try {
                        return hostnameVerifier.verify(hostname, session);
                    } catch (Exception e) {
                        // Any exception from the delegate counts as a verification failure.
                        return false;
                    }
                }
            });
        } catch (Exception e) {
            // setDefaultHostnameVerifier is the last step, so any earlier error leaves the default
            // verifier unchanged.
            LOG.e(TAG, "SwitchPolicyManager", e);
        }
    }

    /**
     * The runtime and switch policies must be ready before installHostnameBlacklist reads the
     * switches, and configMap must be filled before loading, because InitTask passes it to the
     * dispatcher.
     */
    public void init(final Context context, final String tag, final VivoConfigInfo config) {
        SdkRuntime.prepare();
        SwitchPolicyManager.getInstance().init(context);

        final InitStability.CostRecord record = new InitStability.CostRecord();
        final long startTime = System.currentTimeMillis();

        appContext = context.getApplicationContext();
        CrashReporter.getInstance().init(context);
        // The cache is null after takeActivityInfos, so a later init skips the attach.
        if (activityCache != null) {
            activityCache.attach(context);
        }

        config.appendToMap(configMap);
        appType = config.getAppType();
        PrivacyManager.getInstance().updateStatus(config.isPassPrivacy(), config.getAppType());

        // 1. 代理客户端实例先接管说有被调用的api
        getClient();

        // 2. 域名加入黑名单
        installHostnameBlacklist(context);

        // 3. 加载sdk客户端
        final ClientLoader loader = new ClientLoader();
        final ClientLoadCallback callback = new ClientLoadCallback(this, loader, record, startTime, context, tag, config);
        loader.load(context, callback, config.getAppType());

        // setupCost runs from startTime until load returns.
        record.setupCost = System.currentTimeMillis() - startTime;
    }

    private ISdkClient createProxyClient() {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // The duplicate check comes before any side effect, so an intercepted call neither
                // updates privacy nor gets queued.
                if (onceApis.contains(method.getName())) {
                    if (DoubleCallInterceptor.intercept(method.toGenericString())) {
                        LOG.e(TAG, "[Client]Ignored! invoke sdk api more than once in 1S : " + method.toGenericString());
                        return null;
                    }
                }

                LOG.d(TAG, "[Client]enqueue sdk api : "
                        + method.toGenericString() + ", is dynamic = " + Helpers.isDynamicEnv());
                // Privacy status is updated immediately, before the real client ever runs this
                // call.
                if (TextUtils.equals("onPrivacyAgreed", method.getName())) {
                    PrivacyManager.getInstance().updateStatus(true, appType);
                }

                if (deviceIdApis.contains(method.getName())) {
                    MiitIds.getDeviceAvalidIds(appContext);
                }

                // Every call that is not intercepted is queued, even after the client has loaded,
                // and the proxy returns null for every method.
                ApiCall call = new ApiCall(method, args);
                apiQueue.enqueue(call);

                if (sdkClient == null) {
                    LOG.w(TAG, "[Client]Delay invoke sdk api because sdk is being init : "
                            + method.toGenericString());
                }

                return null;
            }
        };
        // The proxy uses this class's loader and implements only ISdkClient.
        return (ISdkClient) Proxy.newProxyInstance(SdkInitManager.class.getClassLoader(), new Class[]{ISdkClient.class}, handler);
    }

    /**
     * Reuses apiQueue with the loader's degrade client; its finish callback only logs and does not
     * notify initCallback.
     */
    public void degrade(Context context, String tag, VivoConfigInfo config) {
        config.appendToMap(configMap);
        apiQueue.init(degradeClient, context, tag, configMap, new SdkInitCallback() {
            @Override
            public void onInitFinished() {
                LOG.i(TAG, "doDegrade, degrade client init ok!");
            }
        }, config.getInitCallback());
    }

    public void reportInitResult(Context context, String code, String reason) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("key", "380");
        map.put("code", code);
        map.put("reason", reason);
        // issuc is "0" only when code is "0", so for example code "-2" gives "1".
        map.put("issuc", TextUtils.equals("0", code) ? "0" : "1");
        DataReporter.report(map, context);
    }

    /**
     * Works once: the first call detaches the cache, returns its data and drops it, and later
     * calls get an empty array.
     */
    public SparseArray<ActivityInfo> takeActivityInfos(Context context) {
        if (activityCache == null) {
            return new SparseArray<>();
        }
        activityCache.detach(context);
        SparseArray<ActivityInfo> data = activityCache.getActivityInfos();
        activityCache = null;
        return data;
    }


    /**
     * The instance is created when getInstance first touches Holder, and the JVM makes class
     * initialization thread-safe.
     */
    private static class Holder {
        private static final SdkInitManager INSTANCE = new SdkInitManager();
    }

    public static SdkInitManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * TimedInitCallback reads this when init finishes, so it must be set before then to be
     * notified.
     */
    public void setInitCallback(SdkInitCallback initCallback) {
        this.initCallback = initCallback;
    }

    public void putConfig(String key, String value) {
        configMap.put(key, value);
    }
}
