// Stands in for the one-key login SDK (com.chuanglan.shanyan_sdk, not to be had): the answer to getting the phone number.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
