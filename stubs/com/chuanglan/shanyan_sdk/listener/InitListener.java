// Stands in for the one-key login SDK (com.chuanglan.shanyan_sdk, not to be had): the answer to init.
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
