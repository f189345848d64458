// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the login SDK's answer to init.
package com.landaRen.sdk.platform.callback;

public interface InitCallback {
    void onSuccess();
    void onFailed(String msg);
}
