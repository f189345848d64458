/*
 * Reads the device's advertising identifier through a provider chosen by manufacturer and stores
 * it in preferences. cacheDeviceId starts a background thread that runs getDeviceId. That method
 * calls initialize to bind the application context and to query support and enablement, then asks
 * the provider for the identifier. Any Throwable from the support check or the fetch is swallowed,
 * giving false or null.
 */
package com.chuanglan.shanyan_sdk.oaid;

import android.content.Context;
import android.os.Build;

import com.chuanglan.shanyan_sdk.utils.SpUtils;

/**
 * 获取安卓广告追踪标识OAID
 */
public class OaidHelper {

    private static OaidHelper instance;
    private Context appContext;
    private OaidProvider provider;
    private boolean isSupported;
    private boolean isEnabled;

    public OaidHelper() {
        // The provider is picked from the upper-cased Build.MANUFACTURER and may be null; each
        // later provider call sits behind a null check.
        provider = ProviderFactory.getProvider(Build.MANUFACTURER.toUpperCase());
        isSupported = false;
        isEnabled = false;
    }

    public static OaidHelper getInstance() {
        if (instance == null) {
            instance = new OaidHelper();
        }
        return instance;
    }

    private void initialize(Context context) {
        if (provider != null && context != null) {
            this.appContext = context.getApplicationContext();
        }
        isSupported = checkSupport();
        if (isSupported) {
            // This line is only reached when checkSupport returned true, which needs both
            // appContext and provider to be non-null.
            isEnabled = provider.isEnabled(appContext);
        }
    }

    private boolean checkSupport() {
        boolean flag = false;
        try {
            if (appContext != null && provider != null) {
                flag = provider.isSupported(appContext);
            }
        } catch (Throwable e) {
        }
        return flag;
    }

    private String fetchDeviceId() {
        String oaid = null;
        try {
            if (appContext != null && provider != null) {
                if (isEnabled)
                    oaid = provider.getOaid(appContext);
            }
        } catch (Throwable e) {
        }
        return oaid;
    }

    private String getDeviceId(Context context) {
        initialize(context);
        if (isEnabled)
            return fetchDeviceId();
        else
            return null;
    }

    public void cacheDeviceId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //获取oaid
                    String oaid = getDeviceId(context);
                    // The result is stored as returned, null included.
                    SpUtils.putString(context, SpUtils.KEY_OAID, oaid);
                } catch (Exception e) {
                    //ignore
                }
            }
        }).start();
    }

}
