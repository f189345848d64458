/*
 * Public static entry point for telemetry; each call is passed unchanged to TelemetryImpl, which
 * queues it on a background init thread. initEnv has to be called first, since it is the call that
 * starts that thread and loads the native library.
 */
package com.landaren.telemetry;

import android.content.Context;

public final class Telemetry {

    public static void initEnv(Context context, long logLevel, long logDest) {
        TelemetryImpl.initEnv(context, logLevel, logDest);
    }

    public static void setConfig(String config) {
        TelemetryImpl.setConfig(config);
    }

    public static void startKibanaService(String config) {
        TelemetryImpl.startKibanaService(config);
    }

    public static void stopKibanaService(String config) {
        TelemetryImpl.stopKibanaService(config);
    }

    /**
     * sample and log become the sample rate and is_bg arguments of the native report call.
     */
    public static void reportToKibana(String message, String extra, int sample, boolean log) {
        TelemetryImpl.reportToKibana(message, extra, sample, log);
    }

    public static void startLogUploadService(String config) {
        TelemetryImpl.startLogUploadService(config);
    }

    public static void stopLogUploadService(String config) {
        TelemetryImpl.stopLogUploadService(config);
    }

    public static void reportToLogUpload(String message, String extra, int sample, boolean upload) {
        TelemetryImpl.reportToLogUpload(message, extra, sample, upload);
    }
}
