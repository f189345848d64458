// Stands in for the one-key login SDK (com.chuanglan.shanyan_sdk, not to be had): the answer to a one-key login.
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
