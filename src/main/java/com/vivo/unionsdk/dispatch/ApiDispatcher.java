/*
 * Runs SDK API calls on the UI thread against an ISdkClient, one call per posted task, after
 * handing the client's init task to the UI thread. Callers may enqueue before init, and calls wait
 * in a bounded queue until init sets sdkClient. Each posted task runs at most one call and then
 * schedules the next while the queue is non-empty.
 */
package com.vivo.unionsdk.dispatch;

import android.content.Context;

import com.vivo.unionsdk.core.init.SdkInitManager;
import com.vivo.unionsdk.open.InitCallback;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class ApiDispatcher {

    /**
     * Holds at most 100 pending calls; offer on a full queue returns false and that call is
     * dropped.
     */
    private final ArrayBlockingQueue<ApiCall> callQueue = new ArrayBlockingQueue<>(100);
    private ISdkClient sdkClient;


    public void init(final ISdkClient client, final Context context, final String packageName,
                     final Map<String, String> configMap, final SdkInitCallback sdkInitCallback,
                     final InitCallback initCallback) {
        sdkClient = client;
        initClient(context, packageName, configMap, sdkInitCallback, initCallback);
        // Drains any calls enqueued before the client was set.
        scheduleNext();
    }

    public void enqueue(ApiCall call) {
        callQueue.offer(call);
        scheduleNext();
    }

    private void scheduleNext() {
        LOG.d("ApiDispatcher", "schedule next call");
        // Without a client nothing is posted, so calls enqueued before init stay queued until init
        // schedules them.
        if (callQueue.isEmpty() || sdkClient == null) {
            return;
        }

        LOG.d("ApiDispatcher", "post next call to main thread");
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                // Re-checked because each enqueue posts its own task, so an earlier task may
                // already have taken the last call.
                if (!callQueue.isEmpty()) {
                    callQueue.poll().call(sdkClient);
                }
                scheduleNext();
            }
        });
    }

    private void initClient(final Context context, final String packageName,
                            final Map<String, String> configMap, final SdkInitCallback sdkInitCallback,
                            final InitCallback initCallback) {
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                try {
                    LOG.d("ApiDispatcher", "init sdk first");
                    // Any Throwable from init is caught and passed to onCrash so it does not
                    // escape the UI-thread task.
                    sdkClient.initSdk(context, packageName, configMap, sdkInitCallback, initCallback);
                } catch (Throwable e) {
                    LOG.e("ApiDispatcher", "init sdk exception");
                    SdkInitManager.getInstance().getClient().onCrash(e);
                }
            }
        });
    }
}
