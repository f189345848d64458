package com.torvinor.framework.module;

import com.landaren.combo.base.IComboDispatcher;
import com.landaren.combo.base.InvokePath;
import com.landaren.combo.framework.ModulesManager;
import com.landaren.host.GameHost;

/**
 * An asynchronous call as the game makes it. TorviNor.invoke passes the SDK's invoke interceptors,
 * and SDKInternalTracer's interceptor reads the login module, which throws while that module is
 * not in the build (see README); until then the call is handed to the module's Dispatcher as the
 * end of that chain does (same InvokePath split of the name), then the main looper runs.
 */
public final class JobCalls {
    private JobCalls() {
    }

    public static void invoke(String funcName, String params, int index) {
        if (ModulesManager.INSTANCE.loadModule("login") != null) {
            GameHost.invoke(funcName, params, index);
            return;
        }
        InvokePath path = InvokePath.Companion.fromPath(funcName, params, index);
        IComboDispatcher dispatcher = (IComboDispatcher) ModulesManager.INSTANCE.dispatchers().get(path.getModuleName());
        dispatcher.invoke(path.getMethodName(), path.getParams(), index);
        GameHost.settle();
    }
}
