/*
 * Collects analytics events into string maps and hands them to ReportSender, which receives the
 * map plus version code, package name, open id, user name and a needKey flag. reportEvent names
 * the event under "key" and numbers its extra values, then reportWithCommonInfo looks up the
 * current account and version code for the caller's package. The overloads that take explicit
 * values all end in reportWithFlag. reportPayInfo posts payment details through HttpClient, and
 * its callbacks turn the outcome into another event via reportAppStatus.
 */
package com.vivo.unionsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.unionsdk.UnionConfig;
import com.vivo.unionsdk.channel.ChannelInfoManager;
import com.vivo.unionsdk.manager.PackageInfoProvider;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.request.DataLoadListener;
import com.vivo.unionsdk.request.HttpClient;
import com.vivo.unionsdk.request.LoadError;
import com.vivo.unionsdk.request.ResponseData;
import com.vivo.unionsdk.request.ResponseParser2;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.NetworkUnit;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    /**
     * Returns without reporting when the event is empty or the context is null; otherwise
     * reportEvent(ctx, "e", "a", "b") yields key=e, custom1=a, custom2=b before the common info is
     * added.
     */
    public static void reportEvent(Context context, String event, String... customKeys) {
        if (TextUtils.isEmpty(event) || context == null) {
            return;
        }
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("key", event);
        // The counter starts at 1 so the map names begin at custom1, while the array is read at i
        // - 1.
        for (int i = 1; i <= customKeys.length; i++) {
            dataMap.put("custom" + i, customKeys[i - 1]);
        }
        reportWithCommonInfo(dataMap, context);
    }

    public static void reportSimple(Context context, String event) {
    }

    public static void reportPayInfo(final Context context, VivoPayInfo payInfo) {
        HashMap<String, String> dataMap = new HashMap<String, String>();
        // Common parameters go in first, so any of the same name are overwritten by the fields put
        // below.
        ReportSender.addCommonParams(dataMap, context);

        dataMap.put("model", Device.getProductName());
        dataMap.put("version", "1.0.0");
        dataMap.put("appid", payInfo.getAppId());

        // Order numbers are added only when non-empty, so a missing one is left out of the request
        // instead of being sent blank.
        if (!TextUtils.isEmpty(payInfo.getTransNo())) {
            dataMap.put("orderNumber", payInfo.getTransNo());
        }
        if (!TextUtils.isEmpty(payInfo.getCpOrderNo())) {
            dataMap.put("cpOrderNumber", payInfo.getCpOrderNo());
        }
        dataMap.put("channelInfo", ChannelInfoManager.getInstance().getChannelInfo());
        dataMap.put("sdkversion", "4.7.7.1");

        HttpClient.send(UnionConfig.PAY_INFO_URL, dataMap, new DataLoadListener() {
            @Override
            public void onDataLoadFailed(LoadError loadError) {
                reportAppStatus(context, false, loadError.getMessage());
            }

            @Override
            public void onDataLoadSucceeded(ResponseData responseData) {
                String msg = "";
                // Success requires a parsed respCode of 200; the channel info is then reported as
                // the message.
                if (null != responseData && responseData.getCode() == 200) {
                    reportAppStatus(context, true, ChannelInfoManager.getInstance().getChannelInfo());
                    return;
                }
                // A null response is still reported as a failure, with an empty message.
                if (null != responseData) {
                    msg = (String) responseData.getData();
                }
                reportAppStatus(context, false, msg);
            }
        }, new ResponseParser2() {
            @Override
            protected ResponseData parseData(JSONObject object) {
                try {
                    if (null == object) {
                        return null;
                    }

                    ResponseData responseData = new ResponseData();
                    if (object.has("respMsg")) {
                        responseData.setMessage(object.getString("respMsg"));
                    }
                    if (object.has("respCode")) {
                        responseData.setCode(object.getInt("respCode"));
                    }
                    return responseData;
                } catch (JSONException e) {
                    // A JSONException from getString or getInt leaves parseData as an unchecked
                    // throw.
                    throw sneakyThrow(e);
                }
            }

            // Rethrows the checked exception unchanged, since parseData does not declare it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });

    }

    /**
     * Reports the outcome as the event "9043" with custom1 = app version name, custom2 = "1" or
     * "0", custom3 = msg and custom4 = connection type; any exception is swallowed so it cannot
     * escape into the HTTP callbacks.
     */
    private static void reportAppStatus(Context context, boolean result, String msg) {
        try {
            String versionName = Helpers.getAppVersionName(context, context.getPackageName());
            String reportResult = result ? "1" : "0";
            reportEvent(context, "9043", versionName, reportResult, msg, NetworkUnit.getConnectionType(context));
        } catch (Exception e) {
        }
    }

    /**
     * Adds the app version and the current account of this package, then reports.
     */
    public static void reportWithCommonInfo(HashMap<String, String> dataMap, Context context) {
        // openId and userName stay null when no account is stored for this package, and the key is
        // always requested.
        String pkgName = context.getPackageName();
        AccountInfo account = AccountManager.getInstance().getAccountByPkg(pkgName);
        String openId = null;
        String userName = null;
        if (account != null) {
            openId = account.getOpenId();
            userName = account.getUserName();
        }
        int versionCode = PackageInfoProvider.getVersionCode(context, pkgName);
        reportWithFlag(dataMap, context, versionCode, pkgName, openId, userName, true);
    }

    @SuppressWarnings("unused")
    public static void reportWithDeviceInfo(HashMap<String, String> dataMap, Context context, int versionCode, String pkgName, String openId) {
        // Passes needKey as true and leaves the user name null through reportWithDefaultExtra.
        reportWithDefaultExtra(dataMap, context, versionCode, pkgName, openId, true);
    }

    @SuppressWarnings("unused")
    public static void reportWithDefaultExtra(HashMap<String, String> dataMap, Context context, int versionCode,
                                              String pkgName, String openId, boolean needKey) {
        // Sends no user name, unlike reportWithExtraInfo.
        reportWithFlag(dataMap, context, versionCode, pkgName, openId, null, needKey);
    }

    @SuppressWarnings("unused")
    public static void reportWithExtraInfo(HashMap<String, String> dataMap, Context context, int versionCode,
                                           String pkgName, String openId, String userName) {
        reportWithFlag(dataMap, context, versionCode, pkgName, openId, userName, true);
    }

    public static void reportWithFlag(HashMap<String, String> dataMap, Context context, int versionCode,
                                      String pkgName, String openId, String userName, boolean needKey) {
        // Every report path in this class ends in this call.
        ReportSender.send(dataMap, context, versionCode, pkgName, openId, userName, needKey);
    }

    public static void init(Context context) {
        ReportSender.init(context);
    }
}
