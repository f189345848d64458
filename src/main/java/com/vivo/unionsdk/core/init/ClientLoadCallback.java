/*
 * Takes the client that ClientLoader produced and hands it to the shared SdkInitManager, along
 * with the loader's degrade client. It also records the load time and reports the cost record. It
 * then posts an InitTask to the UI thread to start the client with the queued API calls. Its
 * fields carry the context, tag, config and cost record from SdkInitManager.init through to
 * InitTask and TimedInitCallback.
 */
package com.vivo.unionsdk.core.init;

import android.content.Context;

import com.vivo.unionsdk.dynamic.stability.InitStability;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.ThreadUtils;

class ClientLoadCallback implements ClientLoader.LoadCallback {

    final SdkInitManager manager;
    final ClientLoader loader;
    final InitStability.CostRecord record;
    final long startTime;
    final Context context;
    final String key;
    final VivoConfigInfo config;

    ClientLoadCallback(SdkInitManager manager, ClientLoader loader, InitStability.CostRecord record, long startTime, Context context, String key, VivoConfigInfo config) {
        this.manager = manager;
        this.loader = loader;
        this.record = record;
        this.startTime = startTime;
        this.context = context;
        this.key = key;
        this.config = config;
    }

    @Override
    public void onClientLoaded(ISdkClient client, int loadType) {
        LOG.d("SdkInitManager", "client load success, loader=" + client.getClass().getClassLoader());
        // Once sdkClient is set, the proxy stops logging the delayed-invoke warning for new calls.
        manager.sdkClient = client;
        manager.degradeClient = loader.getDegradeClient();
        // loadCost counts from the start time taken in init, for example started at 1000 ms and
        // loaded at 1250 ms gives 250.
        record.loadCost = System.currentTimeMillis() - startTime;

        // This is taken before the report and the UI post, so the later finishCost also covers
        // that work.
        final long currentTimeMillis = System.currentTimeMillis();
        InitStability.report(context, loadType, record);

        SdkInitCallback callback = new TimedInitCallback(this, currentTimeMillis);
        ThreadUtils.runOnUiThread(new InitTask(this, callback));
    }
}
