/*
 * Forwards a message (target object, method name, payload) to Unity through the bridge that
 * TransferBridgeFactory loads, after logging it; a set static director that redirects index 0
 * takes over the whole call instead.
 */
package com.landaRen.sdk.webview.common.utils;

import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.bridge.TransferBridgeFactory;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class UnityUtils {

    public static RuntimeDirector m__m;

    public static void sendUnityMessage(String object, String method, String msg) {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, null, object, method, msg);
            return;
        }
        LogUtils.i("send unity message:" + object + ",func :" + method + ",message:" + msg);
        TransferBridgeFactory.INSTANCE.loadITransferBridge().sendMessage(object, method, msg);
    }

}
