package com.landaren.telemetry;

public final class R {
    private R() {
    }
}
