/*
 * Runs on the UI thread and passes the real client, context, tag, config map and both init
 * callbacks to the dispatcher's init. It stores how long that call took in the shared cost record.
 */
package com.vivo.unionsdk.core.init;

import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.utils.SafetyTask;

class InitTask extends SafetyTask {

    final ClientLoadCallback clientLoadCallback;
    final SdkInitCallback callback;

    @Override
    public void doTask() {
        long start = System.currentTimeMillis();
        // The timed wrapper and the config's own init callback are passed separately, so the
        // wrapper can time completion.
        clientLoadCallback.manager.apiQueue.init(clientLoadCallback.manager.sdkClient, clientLoadCallback.context,
                clientLoadCallback.key, clientLoadCallback.manager.configMap, callback,
                clientLoadCallback.config.getInitCallback());
        // This only covers the synchronous part of init; work that completes later shows up only
        // in finishCost.
        clientLoadCallback.record.clientInitCost = System.currentTimeMillis() - start;
    }

    InitTask(ClientLoadCallback clientLoadCallback, SdkInitCallback callback) {
        this.clientLoadCallback = clientLoadCallback;
        this.callback = callback;
    }
}
