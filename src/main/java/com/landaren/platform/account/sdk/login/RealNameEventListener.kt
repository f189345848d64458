/*
 * Bridges events from the real-name view. Cancel is forwarded to the check callback, and confirm
 * submits the name and identity through Porte.realName along with the entity's actionTicket.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.Porte
import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.entity.RealNameInfoEntity
import com.landaren.platform.account.sdk.ui.IPorteRealNameEventListener

/**
 * 实名界面事件监听
 */
class RealNameEventListener(
    private val realNameCallback: ICheckRealNameCallback?,
    private val realNameInfoEntity: RealNameInfoEntity
) : IPorteRealNameEventListener {

    override fun onCancel() {
        realNameCallback?.onCancel()
    }

    /**
     * The result reaches both the view's callback and the check callback through
     * RealNameConfirmCommonCallback. A null actionTicket is sent as an empty string.
     */
    override fun onConfirm(name: String, identity: String, callback: ICommonCallback?) {
        Porte.realName(
            name,
            identity,
            RealNameConfirmCommonCallback(callback, realNameCallback),
            realNameInfoEntity.actionTicket ?: ""
        )
    }
}
