package com.landaren.platform.utilities;

public final class R {
    private R() {
    }
}
