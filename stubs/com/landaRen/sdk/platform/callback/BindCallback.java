// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the login SDK's answer to binding a guest account to a phone.
package com.landaRen.sdk.platform.callback;

public interface BindCallback {
    void onSuccess(String guestId, String aid, String token);
    void onFailed(String err);
}
