// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the login SDK's answer to a logout or a role switch.
package com.landaRen.sdk.platform.callback;

public interface LogoutCallback {
    void onSuccess();
    void onFailed(String msg);
}
