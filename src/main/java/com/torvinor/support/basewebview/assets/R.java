package com.torvinor.support.basewebview.assets;

public final class R {
    //do nothing
    private R() {
    }
}
