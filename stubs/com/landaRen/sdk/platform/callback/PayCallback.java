// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the login SDK's answer to a pay.
package com.landaRen.sdk.platform.callback;

public interface PayCallback {
    void onSuccess(int payType, String orderId, java.util.Map<String, Object> updateUserData);
    void onFailed(int payType, String desc);
    void onFailedWithCode(int payType, int errorCode, String desc);
    void onCancel(int payType, String desc);
    void onUnknown(String desc);
}
