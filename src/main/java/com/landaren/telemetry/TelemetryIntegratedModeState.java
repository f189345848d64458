package com.landaren.telemetry;

/** A class that holds state determining if telemetry integrated mode is enabled. */
public class TelemetryIntegratedModeState {
    /**
     * Whether telemetry integrated mode is enabled.
     */
    public static final boolean TELEMETRY_INTEGRATED_MODE_ENABLED =
            true;
}
