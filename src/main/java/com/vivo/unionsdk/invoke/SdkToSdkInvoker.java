/*
 * Needs no binding: initInvoker sets the SDKTOSDK log prefix and reports result 0 at once when a
 * callback is set; release only defers to BaseInvoker.
 */
package com.vivo.unionsdk.invoke;

import android.content.Context;

import com.vivo.unionsdk.utils.LOG;

public class SdkToSdkInvoker extends BaseInvoker {

    public SdkToSdkInvoker(Context context,  String packageName, int clientId, BaseInvoker.InvokerCallback callback) {
        super(context, packageName, clientId,callback);
    }

    @Override
    public void initInvoker() {
        LOG.init(LOG.LopPrefix.SDKTOSDK);
        if(callback != null){
            callback.onResult(0);
        }
    }

    @Override
    public void release() {
        super.release();
    }

}
