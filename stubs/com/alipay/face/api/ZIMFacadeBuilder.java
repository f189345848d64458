// Stands in for the face verification SDK (com.alipay.face.api, not to be had): makes the verifier.
package com.alipay.face.api;

import android.content.Context;

public class ZIMFacadeBuilder {
    public static ZIMFacade create(Context context) {
        return new ZIMFacade();
    }
}
