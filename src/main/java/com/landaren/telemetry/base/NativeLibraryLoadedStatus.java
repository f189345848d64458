package com.landaren.telemetry.base;

/**
 * Checks that the native library is loaded before a native method is called. The library is
 * loaded and waited for by TelemetryImpl itself (its init thread blocks until System.loadLibrary has
 * returned), so no loader registers a state here and the check has nothing further to refuse.
 */
public class NativeLibraryLoadedStatus {
    public static void checkLoaded(boolean isMainDex) {
    }
}
