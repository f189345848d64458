// Stands in for the TapTap login SDK (com.taptap.sdk, not to be had): a TapTap login needs the TapTap app (or its web
// login), which this host does not have, so a login answers with an error.
package com.taptap.sdk;

import android.app.Activity;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private CallBackManager callBackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallBackManager manager, TapTapLoginCallback<LoginResponse> callback) {
        manager.callback = callback;
        callBackManager = manager;
    }

    public void logInWithReadPermissions(Activity activity, String... permissions) {
        if (TapTapSdk.clientId == null || TapTapSdk.clientId.isEmpty()) {
            throw new IllegalStateException("TapTap SDK not initialised");
        }
        if (callBackManager != null && callBackManager.callback != null) {
            callBackManager.callback.onError(new IllegalStateException("TapTap is not installed"));
        }
    }
}
