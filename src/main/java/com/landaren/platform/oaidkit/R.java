package com.landaren.platform.oaidkit;

public final class R {
    private R() {
    }
}
