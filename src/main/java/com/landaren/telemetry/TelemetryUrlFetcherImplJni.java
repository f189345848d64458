/*
 * Routes the fetch-complete callback either to native code or to a test double. get() returns the
 * mock set through TEST_HOOKS when testing is enabled, and throws if mocks are required but none
 * is set. Otherwise it checks that the native library is loaded and returns a new forwarding
 * instance, whose onURLFetchComplete passes its arguments unchanged to the GEN_JNI entry point.
 */
package com.landaren.telemetry;

import com.landaren.telemetry.base.JniStaticTestMocker;
import com.landaren.telemetry.base.NativeLibraryLoadedStatus;
import com.landaren.telemetry.base.natives.GEN_JNI;

class TelemetryUrlFetcherImplJni implements TelemetryUrlFetcherImpl.Natives {
    private static TelemetryUrlFetcherImpl.Natives testInstance;

    @Override
    public void onURLFetchComplete(
            long nativePtr,
            TelemetryUrlFetcherImpl urlFetcherImpl,
            String response,
            int responseCode) {
        GEN_JNI.com_landaren_telemetry_TelemetryUrlFetcherImpl_onURLFetchComplete(
                nativePtr, urlFetcherImpl, response, responseCode);
    }

    public static final JniStaticTestMocker<TelemetryUrlFetcherImpl.Natives> TEST_HOOKS =
            new JniStaticTestMocker<TelemetryUrlFetcherImpl.Natives>() {
                @Override
                public void setInstanceForTesting(TelemetryUrlFetcherImpl.Natives instance) {
                    // A mock can be installed only when GEN_JNI.TESTING_ENABLED is true; otherwise
                    // this throws instead of storing the instance.
                    if (!GEN_JNI.TESTING_ENABLED) {
                        throw new RuntimeException(
                                "Tried to set a JNI mock when mocks aren't enabled!");
                    }
                    TelemetryUrlFetcherImplJni.testInstance = instance;
                }
            };

    public static TelemetryUrlFetcherImpl.Natives get() {
        if (GEN_JNI.TESTING_ENABLED) {
            if (testInstance != null) {
                return testInstance;
            }
            if (GEN_JNI.REQUIRE_MOCK) {
                throw new UnsupportedOperationException("No mock found for the native implementation"
                        + " for com.landaren.telemetry.TelemetryUrlFetcherImpl.Natives. The current "
                        + "configuration requires all native implementations to have a mock "
                        + "instance.");
            }
        }
        // Reached in production, and in testing when no mock is set and mocks are optional.
        NativeLibraryLoadedStatus.checkLoaded(false);
        return new TelemetryUrlFetcherImplJni();
    }
}
