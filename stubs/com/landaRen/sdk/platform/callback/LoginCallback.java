// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the login SDK's answer to a login: the passport account id and its token.
package com.landaRen.sdk.platform.callback;

public interface LoginCallback {
    void onSuccess(String uuid, String channelToken, boolean isGuest, boolean isNew, boolean isCloudLogin);
    void onFailed(int code, String msg);
    void onCancel();
}
