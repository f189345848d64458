package com.torvinor.support.base.assets;

public final class R {
    private R() {
    }
}
