package com.landaren.hotfix.runtime;

public final class R {
    private R() {
    }
}
