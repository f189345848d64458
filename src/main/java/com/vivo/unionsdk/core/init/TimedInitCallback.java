package com.vivo.unionsdk.core.init;

import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.utils.LOG;

/**
 * Completes client init by calling the manager's registered callback, if there is one. It then
 * stores finishCost, measured from the time taken right after loading, and logs the full cost
 * record.
 */
class TimedInitCallback implements SdkInitCallback {

    final ClientLoadCallback clientLoadCallback;
    final long startTime;

    @Override
    public void onInitFinished() {
        // initCallback is read at finish time, not at construction.
        if (clientLoadCallback.manager.initCallback != null) {
            clientLoadCallback.manager.initCallback.onInitFinished();
        }
        // For example, a startTime of 2000 ms and a finish at 2600 ms give 600; this includes the
        // user callback, which runs first.
        clientLoadCallback.record.finishCost = System.currentTimeMillis() - startTime;
        LOG.d("SdkInitManager", "init total cost time=" + clientLoadCallback.record);
    }

    TimedInitCallback(ClientLoadCallback clientLoadCallback, long startTime) {
        this.clientLoadCallback = clientLoadCallback;
        this.startTime = startTime;
    }
}
