/*
 * Watches an activity-like agreement page. A back press opens the confirm UI, and destruction
 * refuses the agreement through the presenter. Both paths build the marketing check state from the
 * entity and OverseaProtocolManager.isMarketingAgreementBoxChecked at call time, so they follow
 * the latest checkbox event. Each method checks its own redirect index on the companion's m__m: 0
 * for back press and 1 for destroy.
 */
package com.torvinor.module.ua

import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class OverseaProtocolManagerShowAgreementClosure(private val presenter: OverseaProtocolPresenter, private val entity: MarketingAgreementEntity?) : DefaultActivityLikeListener() {
    /**
     *  @isHotfix true
     */
    override fun onBackPressed() {
        val mRuntimeDirector = m__m
        if (mRuntimeDirector != null && mRuntimeDirector.isRedirect(0)) {
            // There are no arguments, so ArrayHelper.EMPTY fills the vararg. The local branch
            // never calls super.onBackPressed, so a back press opens the confirm UI instead of the
            // default back handling.
            mRuntimeDirector.invocationDispatch(
                0,
                this,
                *ArrayHelper.EMPTY)
        } else {

            // 展示弹框提示
            ConfirmManager.showConfirmUI(presenter, "Combo.OverseaProtocol",
                UserAgreementHandler.getMarketingCheckState(entity, OverseaProtocolManager.isMarketingAgreementBoxChecked)
            )
        }

    }

    /**
     *  @isHotfix true
     */
    override fun onDestroyed() {
        val mRuntimeDirector = m__m
        // Index 1 keeps this redirect separate from onBackPressed's index 0 on the same director.
        if (mRuntimeDirector != null && mRuntimeDirector.isRedirect(1)) {
            mRuntimeDirector.invocationDispatch(
                1,
                this,
                *ArrayHelper.EMPTY)
        } else {

            // 强制拒绝协议
            presenter.refuseAndDestroy(
                UserAgreementHandler.getMarketingCheckState(entity, OverseaProtocolManager.isMarketingAgreementBoxChecked))
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
