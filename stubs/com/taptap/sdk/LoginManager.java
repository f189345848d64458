// Stands in for the TapTap login SDK (com.taptap.sdk, not to be had): a TapTap login needs the TapTap app (or its web
// login): without it (TapTapSdk.USER_SETTING unset) a login answers with an error; with it, signed in,
// the login answers that user's token and profile.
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
        if (callBackManager == null || callBackManager.callback == null) {
            return;
        }
        String user = System.getProperty(TapTapSdk.USER_SETTING);
        if (user == null || user.isEmpty()) {
            callBackManager.callback.onError(new IllegalStateException("TapTap is not installed"));
            return;
        }
        // the TapTap app, signed in, authorises the game at once
        LoginResponse response = new LoginResponse();
        response.token = TapTapSdk.issue(user);
        TapTapSdk.currentProfile = new Profile(user);
        callBackManager.callback.onSuccess(response);
    }
}
