// Stand-in for the Weibo share SDK's WbShareCallback: how the Weibo app's answer reaches the app.
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {
    void onComplete();

    void onError(UiError error);

    void onCancel();
}
