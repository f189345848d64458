package com.syvibex.screenshot.pixelcopy;

public final class R {
    private R() {
    }
}
