/*
 * Holds the privacy-consent state and runs the work that follows consent. onPrivacyPass reports
 * either a consent event or a degraded-start event, notifies UnionManager when no degrade is
 * needed, then calls doPassAction. doPassAction asks ConfigManager for the model lists, whose
 * loaded values it saves into SettingsStore for ConnectDegradeManager, and may start SdkLoader.
 * reportType doubles as the scene passed to isDegradeNeeded.
 */
package com.vivo.unionsdk.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.SettingsStore;
import com.vivo.unionsdk.config.ConfigManager;
import com.vivo.unionsdk.module.loader.core.SdkLoader;
import com.vivo.unionsdk.report.EventReporter;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

public class PrivacyManager {

    private boolean passed;
    /**
     * Only changed through setPrivacyValue while passed is false, and sent as the "value" of the
     * consent event.
     */
    private int privacyValue;
    /**
     * updateStatus can change it only while it is not -1. In the shown code it starts at 1 and is
     * never set to -1 here.
     */
    private int reportType;

    private static class PrivacyHolder {
        public static final PrivacyManager INSTANCE = new PrivacyManager();
    }

    private PrivacyManager() {
        this.passed = true;
        this.privacyValue = 1;
        this.reportType = 1;
    }

    public static PrivacyManager getInstance() {
        return PrivacyHolder.INSTANCE;
    }

    public boolean isPassed() {
        return passed;
    }

    public void updateStatus(boolean value, int type) {
        passed = value;
        if (reportType != -1) {
            reportType = type;
        }
    }

    /**
     * The stored flag is true only for a non-empty list containing "all" or this device's product
     * name. An empty or missing list stores false.
     */
    private void loadModelConfig(Context context) {
        final String modelKey = Helpers.isVivoMobile() ? "H5ModelList" : "APKModelList";
        ConfigManager.getInstance().requestConfig(context.getPackageName(),
                new ConfigManager.ConfigCallback() {
                    @Override
                    public void onConfigLoaded() {
                        String modelList = ConfigManager.getInstance()
                                .getString(modelKey, "");

                        boolean value = !TextUtils.isEmpty(modelList) &&
                                (modelList.contains("all") || modelList.contains(Device.getProductName()));

                        SettingsStore.getInstance(context).putBoolean(modelKey, value);
                    }
                });
    }

    /**
     * isDegradeNeeded is evaluated twice with the same arguments. The UnionManager call depends on
     * the second evaluation.
     */
    public void onPrivacyPass(final Context context) {
        passed = true;
        Context appContext = context.getApplicationContext();
        if (!ConnectDegradeManager.getInstance()
                .isDegradeNeeded(context, reportType)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("key", "142");
            map.put("value", String.valueOf(privacyValue));
            EventReporter.reportEvent(map, context, reportType,
                    context.getPackageName(), null);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("startTime", String.valueOf(System.currentTimeMillis()));
            map.put("key", "108");
            map.put("value", "--");
            EventReporter.reportEvent(map, appContext, 1,
                    appContext.getPackageName(), null);
        }

        if (!ConnectDegradeManager.getInstance().isDegradeNeeded(context, reportType)) {
            UnionManager.getInstance().onPrivacyPassed();
        }

        LOG.d("PrivacyManager", "doPassAction is pass..");
        doPassAction(context);
    }

    public void doPassAction(final Context context) {
        if (context == null) {
            LOG.e("PrivacyManager", "doPassAction, context is null!");
            return;
        }

        // The config request is asynchronous, so the SettingsStore flags may not yet be updated
        // when the lines below read ConfigManager.
        loadModelConfig(context);

        // A missing "useSdkLoad" counts as "1" and a missing or unparsable "loadMinVer" as API 23.
        // With no config, a third-party app on API 28 that fails the device check therefore loads.
        boolean pull = TextUtils.equals(
                ConfigManager.getInstance().getString("useSdkLoad", "1"), "1");
        int targetVer = Helpers.stringToInt(ConfigManager.getInstance()
                .getString("loadMinVer", String.valueOf(Build.VERSION_CODES.M)), Build.VERSION_CODES.M);
        if (Helpers.isThirdApp() &&  pull &&
                Build.VERSION.SDK_INT >= targetVer && !Helpers.isVivoMobile()) {
            SdkLoader.load(context);
        }

        LOG.d("PrivacyManager", "doPassAction, request config, isVivoMobile:"
                + Helpers.isVivoMobile());
    }

    /**
     * Ignored while passed is true, which is the initial state, so it takes effect only after
     * updateStatus(false, …).
     */
    public void setPrivacyValue(int value) {
        if (passed) {
            return;
        }
        privacyValue = value;
    }

}
