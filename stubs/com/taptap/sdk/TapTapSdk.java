// Stands in for the TapTap login SDK (com.taptap.sdk, not to be had): its setup.
package com.taptap.sdk;

import android.content.Context;

public class TapTapSdk {
    static String clientId;
    static LoginSdkConfig config;
    static Profile currentProfile;

    public static void sdkInitialize(Context context, String clientId, LoginSdkConfig config) {
        TapTapSdk.clientId = clientId;
        TapTapSdk.config = config;
    }
}
