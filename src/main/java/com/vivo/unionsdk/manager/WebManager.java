/*
 * Tracks the app's foreground activities and fans login results out to per-activity account
 * callbacks. init stores the application context and registers lifecycle callbacks. Those
 * callbacks keep currentActivity, the resumed flag and a per-class resumed map up to date, and
 * drop an activity's account callback when it is destroyed. notifyAccountResult saves the login
 * state, calls each registered callback and reports login events. openWebPage uses currentActivity
 * to launch a web page from the activity in front.
 */
package com.vivo.unionsdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.unionsdk.AccountStore;
import com.vivo.unionsdk.ActivityFilter;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.report.EventReporter;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class WebManager {

    private String packageName;
    private Context appContext;
    /**
     * Taken from the config in init and passed as the report type with every login event.
     */
    private int appType;
    private AccountInfo accountInfo;
    private boolean resumed;
    private Activity currentActivity = null;
    /**
     * Keyed by the activity's canonical class name, so two live instances of one activity class
     * share a single slot and the later registration wins.
     */
    private HashMap<String, VivoAccountCallback> accountCallbacks;
    private HashMap<String, Boolean> activityStates = new HashMap<>();
    private static WebManager instance;

    public static synchronized WebManager getInstance() {
        if (instance == null) {
            instance = new WebManager();
        }
        return instance;
    }

    /**
     * Only the first call takes effect, because later calls return once appContext is set. The
     * cast assumes getApplicationContext returns the Application.
     */
    public void init(Context context, VivoConfigInfo configInfo) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        } else {
            LOG.w("WebManager", "union sdk has initailed!");
            return;
        }

        packageName = appContext.getPackageName();

        appType = configInfo.getAppType();

        LOG.i("WebManager", "CP invoke init, pkg = " + packageName + "  appType = " + appType);

        registerLifecycleCallbacks((Application) appContext);
    }

    public void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        if (activity == null) {
            return;
        }
        if (accountCallbacks == null) {
            accountCallbacks = new HashMap<>();
        }
        accountCallbacks.put(activity.getClass().getCanonicalName(), callback);
    }

    /**
     * The stored flag is true only for result 0 with a non-null account, and commit writes it
     * synchronously. Result 0 with a null account goes to the cancel branch.
     */
    public void notifyAccountResult(int result, AccountInfo accountInfo, int errorCode) {
        if (appContext != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
            boolean isLogin = (result == 0 && accountInfo != null) ? true : false;
            sp.edit().putBoolean("com.vivo.unionsdk.IS_LOGIN", isLogin).commit();
        }

        if (accountInfo != null) {
            AccountStore.getInstance(appContext).saveOpenId(accountInfo.getMainOpenId());
        }

        if (accountCallbacks == null) {
            return;
        }
        for (Map.Entry<String, VivoAccountCallback> entry : accountCallbacks.entrySet()) {
            VivoAccountCallback callback = entry.getValue();
            if (callback == null) {
                continue;
            }

            if (entry.getKey() != null &&
                    entry.getKey() instanceof String) {
                LOG.d("WebManager", "callbackKey = " + entry.getKey());
            }
            LOG.d("WebManager", "callback = " + callback.toString());

            if (result == 0 && accountInfo != null) {
                callback.onVivoAccountLogin(accountInfo.getUserName(),
                        accountInfo.getOpenId(),
                        accountInfo.getAuthToken());
                reportLoginEvent(result, accountInfo.getMainOpenId(), accountInfo.getOpenId());
            } else if (result == 2) {
                callback.onVivoAccountLogout(errorCode);
            } else {
                callback.onVivoAccountLoginCancel();
                reportLoginEvent(result, null, null);
            }
        }
    }

    /**
     * Maps 0 to "0", 2 to null and any other value to "1". notifyAccountResult never reports
     * result 2, because its logout branch does not call this.
     */
    private void reportLoginEvent(int result, String openId, String authToken) {
        String loginStatus;
        switch (result) {
            case 0:
                loginStatus = "0";
                break;
            case 2:
                loginStatus = null;
                break;
            default:
                loginStatus = "1";
                break;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("key", "197");
        map.put("custom1", loginStatus);
        map.put("custom2", "5");
        EventReporter.reportEvent(map, appContext, appType, packageName, openId, authToken);
    }

    public void reportSessionState(String openId) {
        EventReporter.reportEvent(appContext, "9034", TextUtils.isEmpty(openId) ? "1" : "0");
    }

    /**
     * Only http and https URLs pass URLUtil.isNetworkUrl. The jump starts from currentActivity
     * when one is tracked, but the package name always comes from the activity argument.
     */
    public void openWebPage(Activity activity, String url, int type) {
        if (!URLUtil.isNetworkUrl(url)) {
            return;
        }

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("j_type", String.valueOf(1001));
        param.put("webUrl", url);
        param.put("pageType", String.valueOf(type));

        JumpUtils.jumpToClientActivity(currentActivity == null ? activity : currentActivity,
                "vivounion://union.example/openjump",
                activity.getPackageName(), param);
    }

    private void registerLifecycleCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                resumed = false;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                resumed = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only activities accepted by ActivityFilter become currentActivity or get marked
                // resumed. Every other lifecycle event clears resumed for any activity.
                if (ActivityFilter.isTargetActivity(activity.getClass().getCanonicalName())) {
                    currentActivity = activity;
                    resumed = true;
                    activityStates.put(activity.getClass().getCanonicalName(), true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumed = false;
                // Records false for every paused activity, including ones that were never marked
                // resumed.
                activityStates.put(activity.getClass().getCanonicalName(), false);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                resumed = false;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                resumed = false;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                resumed = false;
                if (currentActivity == activity) {
                    currentActivity = null;
                }
                if (accountCallbacks != null) {
                    accountCallbacks.remove(activity.getClass().getCanonicalName());
                }
            }
        });
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public AccountInfo getAccountInfo() {
        return this.accountInfo;
    }

    /**
     * True while any tracked activity class was last resumed and not yet paused. Entries are never
     * removed, so destroyed classes keep their last value.
     */
    public boolean hasResumedLogin() {
        return activityStates.containsValue(true);
    }

}
