package com.landaren.platform.sdk.devicefp;

public final class R {
    private R() {
    }
}
