// Stands in for Honor's advertising-id client (com.hihonor.ads.identifier), a vendor SDK that no
// registry serves. It reads the id that the Honor id service publishes in the system settings
// (honor_oaid, honor_limit_ad_tracking); on a device without that service it fails as the real
// client does.
package com.hihonor.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;

public final class AdvertisingIdClient {

    public static final class Info {
        public String id;
        public boolean isLimit;
    }

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String id = Settings.Global.getString(context.getContentResolver(), "honor_oaid");
        if (id == null) {
            throw new IOException("honor advertising id service not available");
        }
        Info info = new Info();
        info.id = id;
        info.isLimit = Settings.Global.getInt(context.getContentResolver(), "honor_limit_ad_tracking", 0) == 1;
        return info;
    }
}
