/*
 * Adds to the base network result the string body that a server callback returned, held in one
 * field with a plain getter and setter.
 */
package com.landaren.astrolabe.upload.oss.model;

import com.landaren.astrolabe.upload.base.network.BaseResult;

public class TriggerCallbackBaseResult extends BaseResult {
    private String mServerCallbackReturnBody;

    public String getServerCallbackReturnBody() {
        return mServerCallbackReturnBody;
    }

    public void setServerCallbackReturnBody(String serverCallbackReturnBody) {
        this.mServerCallbackReturnBody = serverCallbackReturnBody;
    }
}
