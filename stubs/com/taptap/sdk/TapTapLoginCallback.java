// Stands in for the TapTap login SDK (com.taptap.sdk, not to be had): the answer to a login.
package com.taptap.sdk;

public interface TapTapLoginCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(Throwable throwable);
}
