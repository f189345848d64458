// Stand-in for Huawei's AppGallery Connect AGConnectServicesConfig: overlayWith reads the given
// JSON config (when the source has one) and keeps it; nothing else of Huawei's services is here.
package com.huawei.agconnect.config;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import org.json.JSONException;
import org.json.JSONObject;

public class AGConnectServicesConfig {
    private static AGConnectServicesConfig instance;
    private JSONObject config = new JSONObject();

    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (instance == null) {
            instance = new AGConnectServicesConfig();
        }
        return instance;
    }

    public void overlayWith(LazyInputStream input) {
        InputStream in = input.open();
        if (in == null) {
            return;
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = stream.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            config = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            config = new JSONObject();
        }
    }
}
