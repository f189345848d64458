/*
 * Decides whether the SDK should fall back to a degraded web mode and performs that fallback.
 * isDegradeNeeded reads a per-device flag from SettingsStore (written by PrivacyManager's config
 * load), forces it off for scene 2 and passes it to shouldDegrade. doDegradeAction latches
 * mDegrade, initialises WebModeManager with the values stored by init and reports an event, so
 * init must come first.
 */
package com.vivo.unionsdk.manager;

import android.content.Context;

import com.vivo.unionsdk.SettingsStore;
import com.vivo.unionsdk.module.web.WebModeManager;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.report.EventReporter;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

public class ConnectDegradeManager {

    /**
     * Starts false and is only ever set to true, by doDegradeAction. It matters only when both the
     * device check and the H5 flag are false.
     */
    private boolean mDegrade;
    private Context appContext;
    private String mAppKey;
    private VivoConfigInfo mConfigInfo;

    public void init(Context context, String appKey, VivoConfigInfo configInfo) {
        appContext = context.getApplicationContext();
        mAppKey = appKey;
        mConfigInfo = configInfo;
    }

    private ConnectDegradeManager() {
        mDegrade = false;
    }

    /**
     * Uses appContext, mAppKey and mConfigInfo from init. Without an earlier init, appContext is
     * null when the report is built.
     */
    public void doDegradeAction() {
        mDegrade = true;

        LOG.d("ConnectDegradeManager", "doDegradeAction..");

        WebModeManager.getInstance().init(appContext, mAppKey, mConfigInfo);

        HashMap<String, String> map = new HashMap<>();
        map.put("key", "9050");
        EventReporter.reportEvent(map, appContext, 1, appContext.getPackageName(), null);
    }

    /**
     * Parsed as (device check || isH5model) ? isH5model : mDegrade. With device check true and
     * isH5model false the result is false; with both false it falls back to mDegrade.
     */
    public boolean shouldDegrade(boolean isH5model) {
        return Helpers.isVivoMobile() || isH5model ? isH5model : mDegrade;
    }

    /**
     * For the device-check case the stored "H5ModelList" flag is used as is. For other devices
     * "APKModelList" is inverted, so a missing or false flag means H5 mode.
     */
    public boolean isDegradeNeeded(Context context, int scene) {
        boolean isH5model;
        if (Helpers.isVivoMobile()) {
            isH5model = SettingsStore.getInstance(context).getBoolean("H5ModelList");
        } else {
            isH5model = !(SettingsStore.getInstance(context).getBoolean("APKModelList"));
        }

        LOG.d("ConnectDegradeManager", "isVivoMobile:" +
                Helpers.isVivoMobile() + "   H5Model:" + isH5model);

        // Scene 2 clears the H5 flag, so the answer then comes from the device check and mDegrade
        // alone.
        isH5model = scene == 2 ? false : isH5model;

        return getInstance().shouldDegrade(isH5model);
    }

    public static ConnectDegradeManager getInstance() {
        return ConnectDegradeManager.ConnectHolder.INSTANCE;
    }

    private static class ConnectHolder {
        public static ConnectDegradeManager INSTANCE = new ConnectDegradeManager();
    }

}
