/*
 * Implements TelemetryImpl.Natives by passing each method unchanged to the matching static method
 * on GEN_JNI. TelemetryImpl obtains instances through get(): with GEN_JNI testing enabled it
 * returns the mock set through TEST_HOOKS, or throws if a mock is required but none was set.
 * Otherwise it calls NativeLibraryLoadedStatus.checkLoaded and returns a new forwarding instance
 * on each call.
 */
package com.landaren.telemetry;

import com.landaren.telemetry.base.JniStaticTestMocker;
import com.landaren.telemetry.base.NativeLibraryLoadedStatus;
import com.landaren.telemetry.base.natives.GEN_JNI;

// Dependencies: TelemetryImpl.Natives, GEN_JNI.
// Subclasses: <none>.

class TelemetryImplJni implements TelemetryImpl.Natives {
    /**
     * A mock can be set only when GEN_JNI.TESTING_ENABLED is true; otherwise this throws.
     * testInstance is static, so the mock applies to every later get() until it is set again.
     */
    public static final JniStaticTestMocker<TelemetryImpl.Natives> TEST_HOOKS =
            new JniStaticTestMocker<TelemetryImpl.Natives>() {
                @Override
                public void setInstanceForTesting(TelemetryImpl.Natives instance) {
                    if (!GEN_JNI.TESTING_ENABLED) {
                        throw new RuntimeException("Tried to set a JNI mock when mocks aren't enabled!");
                    }
                    testInstance = instance;
                }
            };

    private static TelemetryImpl.Natives testInstance;

    @Override
    public void nativeInitEnv(long log_level, long log_dest) {
        GEN_JNI.com_landaren_telemetry_TelemetryImpl_nativeInitEnv(log_level, log_dest);
    }

    @Override
    public void nativeSetConfig(String config) {
        GEN_JNI.com_landaren_telemetry_TelemetryImpl_nativeSetConfig(config);
    }

    @Override
    public void nativeStartKibanaService(String filePath) {
        GEN_JNI.com_landaren_telemetry_TelemetryImpl_nativeStartKibanaService(filePath);
    }

    @Override
    public void nativeStopKibanaService(String filePath) {
        GEN_JNI.com_landaren_telemetry_TelemetryImpl_nativeStopKibanaService(filePath);
    }

    @Override
    public void nativeReportToKibana(String message, String extra, int sample_rate, boolean should_upload) {
        // The fourth argument is called should_upload here and is_bg in TelemetryImpl; its value
        // is passed through unchanged.
        GEN_JNI.com_landaren_telemetry_TelemetryImpl_nativeReportToKibana(message, extra, sample_rate,should_upload);
    }

    @Override
    public void nativeStartLogUploadService(String filePath) {
        GEN_JNI.com_landaren_telemetry_TelemetryImpl_nativeStartLogUploadService(filePath);
    }

    @Override
    public void nativeStopLogUploadService(String filePath) {
        GEN_JNI.com_landaren_telemetry_TelemetryImpl_nativeStopLogUploadService(filePath);
    }

    @Override
    public void nativeReportToLogUpload(String message, String extra, int sample_rate, boolean should_upload) {
        GEN_JNI.com_landaren_telemetry_TelemetryImpl_nativeReportToLogUpload(message, extra, sample_rate,should_upload);
    }

    public static TelemetryImpl.Natives get() {
        if (GEN_JNI.TESTING_ENABLED) {
            if (testInstance != null) {
                return testInstance;
            }
            if (GEN_JNI.REQUIRE_MOCK) {
                throw new UnsupportedOperationException("No mock found for the native implementation for "
                        + "com.landaren.telemetry.TelemetryImpl.Natives. The current configuration requires "
                        + "all native implementations to have a mock instance.");
            }
        }
        // Reached when testing is off, or when it is on with no mock and REQUIRE_MOCK false; each
        // call creates a new instance, which holds no state of its own.
        NativeLibraryLoadedStatus.checkLoaded(false);
        return new TelemetryImplJni();
    }
}
