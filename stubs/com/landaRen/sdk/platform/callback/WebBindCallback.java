// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the login SDK's answer from one of its web pages (bind mobile, bind email, real name).
package com.landaRen.sdk.platform.callback;

public interface WebBindCallback {
    void onResult(String result);
}
