// Stand-in for the Weibo share SDK's SdkConfig: the user's consent switches.
package com.sina.weibo.sdk.openapi;

public class SdkConfig {
    private boolean userAgree;
    private boolean userAgreeWifiInfo;

    public void setUserAgree(boolean agree) {
        userAgree = agree;
    }

    public void setUserAgreeWifiInfo(boolean agree) {
        userAgreeWifiInfo = agree;
    }
}
