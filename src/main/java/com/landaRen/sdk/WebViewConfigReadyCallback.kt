package com.landaRen.sdk

import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.info.SDKInfo

/**
 * Once the production config is ready, the web view preload starts in the game's activity for the
 * current environment and game; whether a preload page is then made is up to the preload config (swConfig).
 */
class WebViewConfigReadyCallback : ComboProdConfig.IConfigReadyCallback {
    override fun whenReady(config: Map<String, Any>) {
        // The preload page is made in the game's activity; without one there is nothing to preload in.
        val activity = TransferBridgeFactory.loadITransferBridge().currentActivity() ?: return
        MiHoYoWebview.preload(activity, SDKInfo.envInfo.env.toString(), SDKInfo.gameBiz())
    }

    override fun whenFail(config: Map<String, Any>) {
    }
}
