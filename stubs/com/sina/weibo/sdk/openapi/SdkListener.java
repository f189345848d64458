// Stand-in for the Weibo share SDK's SdkListener: the answer to registerApp.
package com.sina.weibo.sdk.openapi;

public interface SdkListener {
    void onInitSuccess();

    void onInitFailure(Exception e);
}
