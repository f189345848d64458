/*
 * Decides whether the player may enter the game after the pre-verify check. Real-name and then
 * guardian requirements take precedence and end the flow. Otherwise the heartbeat flag is copied
 * into the current user data before onSuccess. A null response and every failure except code -108
 * also call onSuccess, so a missing or failed check still lets entry proceed.
 */
package com.landaren.combo.account

import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.common.ComboResponseCallback

class WillEnterGameCallback(private val  willEnterGameCallback: ComboLoginManager.IWillEnterGameCallback) : ComboResponseCallback<PlatformApiServer.BeforeVerifyEntity>(){
    override fun onSuccess(response: PlatformApiServer.BeforeVerifyEntity?) {
        if (response != null) {
            if (response.isRealname) {
                willEnterGameCallback.needRealName()
                return
            } else if (response.isGuardian) {
                willEnterGameCallback.needGuardian()
                return
            }
            // Nothing is stored when SDKData has no user data yet.
            SDKData.getInstance().userData?.heartBeat = response.isHeartbeat
            willEnterGameCallback.onSuccess()
        } else {
            willEnterGameCallback.onSuccess()
        }
    }

    override fun onFailure(errCode: Int, t: Throwable) {
        FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME_FAILED)
        if (errCode == -108) {
            willEnterGameCallback.needAntiIndulgence(t.message)
        } else {
            willEnterGameCallback.onSuccess()
        }
    }
}
