package com.landaren.platform.sdk.devicefp.cn;

public final class R {
    private R() {
    }
}
