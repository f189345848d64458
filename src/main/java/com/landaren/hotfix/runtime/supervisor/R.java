package com.landaren.hotfix.runtime.supervisor;

public final class R {
    private R() {
    }
}
