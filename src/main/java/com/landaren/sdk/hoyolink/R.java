package com.landaren.sdk.hoyolink;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int hoyolink_arrow_back_round = 0x7f070068;
    }
}
