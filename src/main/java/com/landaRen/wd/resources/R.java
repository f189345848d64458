package com.landaRen.wd.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131165289;
        public static final int jpush_notification_icon = 2131165302;

        private drawable() {
        }
    }
}
