/*
 * Presenter for the protocol screen that opens the minors agreement or the third-party privacy
 * list through the base presenter's showAgreement. It also drops refusals while
 * ProtocolActivity.isOnSaveInstance is set. Each method first offers the call to the shared
 * RuntimeDirector in m__m under its own index, and runs its own body only when no director is set
 * or the director declines that index.
 */
package com.torvinor.module.ua

import com.torvinor.module.ua.constants.AgreementType
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ProtocolPresenter(currentInterfaceId: String, uid: String?) :
    BasePresenter(currentInterfaceId, uid) {

    /**
     * 未成年人协议
     */
    fun showMinorAgreement(): Unit {
        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                return
            }
        }
        showAgreement(AgreementType.MINORS_AGREEMENT)
    }

    /**
     * 第三方隐私清单
     */
    fun showThirdPrivacy(): Unit {
        m__m?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                return
            }
        }
        showAgreement(AgreementType.THIRD_PRIVACY)
    }

    override fun refuseAndDestroy(marketingCheckState: Boolean?) {
        m__m?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, marketingCheckState)
                return
            }
        }
        // While ProtocolActivity.isOnSaveInstance is true, the refusal is ignored and the base
        // refuseAndDestroy never runs.
        if (ProtocolActivity.isOnSaveInstance) {
            return
        }
        super.refuseAndDestroy(marketingCheckState)
    }

    companion object {
        /**
         * This slot is shared by every instance, and the methods check it under indices 0, 1 and
         * 2.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
