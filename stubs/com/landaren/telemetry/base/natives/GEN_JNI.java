/*
 * Stand-in for the native library "telemetry" (libtelemetry.so), which is not here: the JNI entry
 * points that TelemetryImplJni and TelemetryUrlFetcherImplJni call, doing the library's work in
 * Java. A started Kibana or log-upload service is keyed by its upload URL; each report to a started
 * URL is sent there as a POST through the Java fetcher (TelemetryUrlFetcherImpl), with the config
 * given by setConfig as request headers; reports to a URL whose service is not started are dropped.
 */
package com.landaren.telemetry.base.natives;

import android.util.Log;

import com.landaren.telemetry.TelemetryUrlFetcherImpl;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class GEN_JNI {
    private static final String TAG = "telemetry";

    public static boolean TESTING_ENABLED;
    public static boolean REQUIRE_MOCK;

    private static final Map<String, String> sConfig = new ConcurrentHashMap<>();
    private static final Set<String> sKibanaServices = ConcurrentHashMap.newKeySet();
    private static final Set<String> sLogUploadServices = ConcurrentHashMap.newKeySet();
    private static final AtomicLong sNextRequest = new AtomicLong(1);
    private static final Random sRandom = new Random();
    private static volatile boolean sEnvReady;

    public static void com_landaren_telemetry_TelemetryImpl_nativeInitEnv(long logLevel, long logDest) {
        sEnvReady = true;
        Log.d(TAG, "init env, log level " + logLevel + ", log dest " + logDest);
    }

    /**
     * The config is a JSON object; each of its entries is sent as an "x-rpc-&lt;key&gt;" header.
     */
    public static void com_landaren_telemetry_TelemetryImpl_nativeSetConfig(String config) {
        try {
            JSONObject json = new JSONObject(config);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sConfig.put(key, json.optString(key));
            }
        } catch (Exception e) {
            Log.w(TAG, "bad telemetry config: " + config);
        }
    }

    public static void com_landaren_telemetry_TelemetryImpl_nativeStartKibanaService(String url) {
        sKibanaServices.add(url);
    }

    public static void com_landaren_telemetry_TelemetryImpl_nativeStopKibanaService(String url) {
        sKibanaServices.remove(url);
    }

    public static void com_landaren_telemetry_TelemetryImpl_nativeReportToKibana(String url, String data, int sampleRate, boolean isBg) {
        report(sKibanaServices, url, data, sampleRate);
    }

    public static void com_landaren_telemetry_TelemetryImpl_nativeStartLogUploadService(String url) {
        sLogUploadServices.add(url);
    }

    public static void com_landaren_telemetry_TelemetryImpl_nativeStopLogUploadService(String url) {
        sLogUploadServices.remove(url);
    }

    public static void com_landaren_telemetry_TelemetryImpl_nativeReportToLogUpload(String url, String data, int sampleRate, boolean isBg) {
        report(sLogUploadServices, url, data, sampleRate);
    }

    public static void com_landaren_telemetry_TelemetryUrlFetcherImpl_onURLFetchComplete(long nativePtr, TelemetryUrlFetcherImpl fetcher, String response, int responseCode) {
        Log.d(TAG, "request " + nativePtr + " done: " + responseCode + " " + response);
    }

    /**
     * A sample rate from 1 to 99 sends that share of reports; 0 or 100 and above sends all.
     */
    private static void report(Set<String> services, String url, String data, int sampleRate) {
        if (!sEnvReady || !services.contains(url)) {
            Log.d(TAG, "no service for " + url + ", report dropped");
            return;
        }
        if (sampleRate > 0 && sampleRate < 100 && sRandom.nextInt(100) >= sampleRate) {
            return;
        }
        HashMap<String, String> headers = new HashMap<>();
        for (Map.Entry<String, String> entry : sConfig.entrySet()) {
            headers.put("x-rpc-" + entry.getKey(), entry.getValue());
        }
        TelemetryUrlFetcherImpl fetcher = TelemetryUrlFetcherImpl.create();
        fetcher.init(sNextRequest.getAndIncrement());
        fetcher.fetchResponse(url, data.getBytes(StandardCharsets.UTF_8), "POST", headers);
    }
}
