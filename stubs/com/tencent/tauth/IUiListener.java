// Stand-in for the QQ share SDK's IUiListener: how the QQ app's answer reaches the app.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
