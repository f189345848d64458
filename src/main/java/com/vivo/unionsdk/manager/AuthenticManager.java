/*
 * Runs a one-at-a-time authentication check and routes SDK commands either to a bound plugin
 * service or to CommandClient. startAuthentic reads the cached account for the caller's package,
 * fills the shared params map, reports a start event and, when the plugin is enabled, connects to
 * it. A VerifyChain is started either at once (no plugin) or from onConnectResult once the
 * connection attempt ends. The outcome arrives through onCheckOk or onCheckFailed, which notify
 * the caller's callback, report the result and clear the per-run state. ClientStateManager's
 * plugin flag decides the route for every command and ability query.
 */
package com.vivo.unionsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.vivo.plugin.aidl.ExecuteServiceAIDL;
import com.vivo.sdkplugin.VerifyChain;
import com.vivo.sdkplugin.account.AccountCache;
import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.unionsdk.cmd.BaseCommand;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.dynamic.client.internal.ClientStateManager;
import com.vivo.unionsdk.open.AuthenticCallback;
import com.vivo.unionsdk.plugin.PluginClient;
import com.vivo.unionsdk.plugin.PluginConnector;
import com.vivo.unionsdk.report.EventReporter;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class AuthenticManager implements PluginConnector.ConnectCallback {

    /**
     * Created in the constructor with new Handler(), so it posts to the Looper of whichever thread
     * first calls getInstance.
     */
    private Handler handler;
    private AuthenticCallback callback;
    private HashMap<String, String> params;
    private Activity activity;
    private PluginClient pluginClient;
    /**
     * Set by startAuthentic and cleared only by the delayed runnable, so it blocks repeat starts
     * for one second, not until the check finishes.
     */
    private boolean inProgress;
    private String appId;
    private String openId;
    private String token;
    private String extraInfo;

    /**
     * Returns null both when no client exists (plugin disabled, connection failed, or state reset)
     * and when the client has no bound service yet, so every caller must null-check.
     */
    private ExecuteServiceAIDL getPluginService(){
        if (this.pluginClient == null || this.pluginClient.getService() == null) {
            return null;
        }
        return this.pluginClient.getService();
    }

    private AuthenticManager() {
        this.inProgress = false;
        this.handler = new Handler();
        this.params = new HashMap<>();
    }

    /**
     * 设置applicationid
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isPluginAvailable(){
        return ClientStateManager.getInstance().isPluginEnabled();
    }

    /**
     * 查询 apk 是否支持指定能力
     */
    public boolean checkApkAbility2(String packageName) {
        if(isPluginAvailable()){
            return checkApkAbilityViaPlugin(packageName);
        } else{
            return CommandClient.getInstance().checkApkAbility(packageName);
        }
    }

    /**
     * 通过插件服务查询 apk 能力
     */
    private boolean checkApkAbilityViaPlugin(String packageName) {
        if (getPluginService() != null) {
            try {
                return this.getPluginService().checkApkAbility(packageName, null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * When the plugin is enabled but its service is not bound, sendCommandViaPlugin sends nothing
     * and does not fall back to CommandClient.
     */
    public void sendCommand(String command, BaseCommand cmd) {
        if (isPluginAvailable()) {
            sendCommandViaPlugin(command, cmd);
        } else {
            CommandClient.getInstance().sendCommandToServer(command, cmd);
        }
    }

    private void sendCommandViaPlugin(String command, BaseCommand cmd) {
        try {
            if(getPluginService() != null) {
                this.getPluginService().doCommand(cmd.getCommandKey(), cmd.getJsonArg(), command, 4771);
            }
        } catch (RemoteException e) {
            LOG.i("Authentic.AuthenticManager", "sendCommandToServer exception: ", e);
        }
    }

    /**
     * Besides connecting, this also initialises CommandClient on the plugin path. When the plugin
     * is disabled pluginClient ends up null, and startAuthentic reads that null to start
     * verification at once.
     */
    private void initPluginClient(Context context) {
        if (isPluginAvailable()) {
            int verCode = Helpers.getAppVersionCode(context, "com.vivo.sdkplugin");
            this.pluginClient = new PluginClient(context, "-1", 1, verCode, this);
            this.pluginClient.connect();
            CommandClient.getInstance().init(context);
        } else {
            this.pluginClient = null;
        }
    }

    /**
     * If no account is cached for the package, openId and token keep the values left by an earlier
     * run.
     */
    private void loadAccountInfo(String packageName) {
        AccountInfo accountInfo = AccountCache.getInstance().getAccount(packageName);
        if (accountInfo != null) {
            openId = accountInfo.getMainOpenId();
            token = accountInfo.getToken();
        }
    }

    /**
     * Clears only the activity, client and callback. inProgress, params, extraInfo and the account
     * fields stay as they are.
     */
    private void resetState() {
        this.activity = null;
        this.pluginClient = null;
        this.callback = null;

        UnionManager.getInstance().onAuthenticEnd();
        UnionManager.getInstance().clearAuthenticTask();
    }

    public void onCheckOk() {
        LOG.d("Authentic.AuthenticManager", "do Check Ok !");

        if (this.callback != null) {
            this.callback.verifyOk();
        }

        // The report runs before resetState so that this.activity is still set; reversing the
        // order would pass a null context to the reporter.
        EventReporter.reportEvent(this.activity, "301", "0");

        resetState();
    }

    public void onCheckFailed(int code) {
        LOG.d("Authentic.AuthenticManager", "do Check fail, Code = " + code);

        if (this.callback != null) {
            this.callback.verifyFailed(code);
        }

        EventReporter.reportEvent(this.activity, "301", String.valueOf(code));

        resetState();
    }

    /**
     * Holder idiom: the instance is built lazily on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class AuthenticHolder {
        private static AuthenticManager INSTANCE = new AuthenticManager();
    }

    public static AuthenticManager getInstance() {
        return AuthenticHolder.INSTANCE;
    }

    @Override
    public void onConnectResult(int result) {
        // A nonzero result drops the client, so later commands find no service. The verification
        // chain still starts on both success and failure.
        if (result != 0) {
            this.pluginClient = null;
        }

        VerifyChain.create(this.callback, activity, extraInfo,
                appId, openId, token).onStepCompleted();
    }

    /**
     * Returns the live map itself, so each startAuthentic overwrites the values callers see
     * through it.
     */
    public Map<String, String> getParams() {
        return this.params;
    }

    private void fillParams() {
         this.params.put("appId", appId);
         this.params.put("openId", openId);
         this.params.put("token", token);
    }

    public void startAuthentic(final AuthenticCallback callback, final Activity activity,
                               String extraInfo) {
        // A call during the one-second window is dropped with no callback, so that caller never
        // hears a result.
        if (this.inProgress) {
            return;
        }

        LOG.d("Authentic.AuthenticManager", "doAuthenticAction start ! PackageName = " +
                activity.getPackageName());

        // Runs 1000 ms after the start and clears the guard whether or not verification has ended.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AuthenticManager.this.inProgress = false;
            }
        }, 1000);

        this.inProgress = true;
        this.callback = callback;
        this.activity = activity;
        this.extraInfo = extraInfo;

        loadAccountInfo(activity.getPackageName());
        fillParams();

        EventReporter.reportEvent(this.activity, "300");

        // The plugin connection is asynchronous, so when a client exists the chain is started
        // later from onConnectResult, not here.
        initPluginClient(activity);
        if (this.pluginClient == null) {
            VerifyChain.create(this.callback, activity, extraInfo,
                    appId, openId, token).onStepCompleted();
        }
    }
}
