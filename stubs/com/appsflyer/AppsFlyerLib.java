// Stands in for the AppsFlyer SDK (com.appsflyer:af-android-sdk, an ad-attribution service), whose
// AAR does not load under Robolectric (it needs its licence-check library) and which would report
// to AppsFlyer's servers. This one keeps the attribution on the device: init with a dev key, start
// a session (held back until the customer user id is set when asked to wait), tell the conversion
// listener whether this is the first launch, and keep each event logged in a started session
// (events(), printed "[appsflyer] event ..."), unless a GDPR user refused data usage.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerConsent consent = AppsFlyerConsent.forNonGDPRUser();
    private boolean waitForCustomerUserId;
    private String customerUserId;
    private boolean started;
    private int sessions;
    private Runnable pendingStart;
    private String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** The events logged in started sessions, "name values", oldest first. */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public String uninstallToken() {
        return uninstallToken;
    }

    public void setDebugLog(boolean debug) {
    }

    public void setMinTimeBetweenSessions(int seconds) {
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setConsentData(AppsFlyerConsent consent) {
        this.consent = consent;
    }

    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        if (devKey == null || devKey.isEmpty() || !devKey.equals(key)) {
            if (listener != null) {
                listener.onError(41, "No dev key");
            }
            return;
        }
        pendingStart = () -> {
            started = true;
            sessions++;
            if (conversionListener != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("af_status", "Organic");
                data.put("is_first_launch", sessions == 1);
                conversionListener.onConversionDataSuccess(data);
            }
            if (listener != null) {
                listener.onSuccess();
            }
        };
        if (!waitForCustomerUserId || customerUserId != null) {
            runPendingStart();
        }
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
        runPendingStart();
    }

    private void runPendingStart() {
        Runnable start = pendingStart;
        pendingStart = null;
        if (start != null) {
            start.run();
        }
    }

    public void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
        if (!started) {
            if (listener != null) {
                listener.onError(10, "Event was not sent: the session has not started");
            }
            return;
        }
        if (consent.gdprUser && !consent.dataUsage) {
            if (listener != null) {
                listener.onError(11, "Event was not sent: no consent for data usage");
            }
            return;
        }
        String line = name + " " + (values == null ? "{}" : values.toString());
        events.add(line);
        System.out.println("[appsflyer] event " + line);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }
}
