package com.torvinor.framework.module;

import com.landaren.combo.framework.ModulesManager;
import com.landaren.host.GameHost;

/**
 * An asynchronous call as the game makes it: TorviNor.invoke, then the main looper runs. While the
 * login module is not in the build, SDKInternalTracer's report (which reads that module) is patched
 * out first, through GameHost.withoutLoginTracer (see README).
 */
public final class JobCalls {
    private JobCalls() {
    }

    public static void invoke(String funcName, String params, int index) {
        if (ModulesManager.INSTANCE.loadModule("login") == null) {
            GameHost.withoutLoginTracer();
        }
        GameHost.invoke(funcName, params, index);
    }
}
