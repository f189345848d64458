// Stand-in for the Xiaohongshu share SDK's XhsShareRegisterCallback: the answer to registerApp.
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage, Exception exception);
}
