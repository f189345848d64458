/*
 * Handles the refuse button. Unless index 0 is redirected, it opens the confirm UI under the
 * "Combo.OverseaProtocol" key through the given presenter. It passes a marketing check state built
 * from the stored entity and the shared checkbox flag, which is read at click time.
 */
package com.torvinor.module.ua

import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

/**
 * 拒绝弹框按钮
 */
internal class OverseaProtocolManagerRegisterRefuseButtonElementClosure(
    private val presenter: BasePresenter,
    private val entity: MarketingAgreementEntity?,
) : Function2<JSONObject, INormalCallback?, Unit> {
    /**
     *  @isHotfix true
     *  拒绝弹框按钮
     */
    override fun invoke(param1: JSONObject, param2: INormalCallback?) {
        // m__m lives in the companion, so one director serves every instance of this class,
        // whatever presenter or entity it was built with.
        val mRuntimeDirector = m__m
        if (mRuntimeDirector != null && mRuntimeDirector.isRedirect(0)) {
            mRuntimeDirector.invocationDispatch(
                0,
                this,
                *arrayOf(param1, param2)
            )
        } else {
            // 展示弹框提示
            ConfirmManager.showConfirmUI(presenter, "Combo.OverseaProtocol",
                UserAgreementHandler.getMarketingCheckState(entity, OverseaProtocolManager.isMarketingAgreementBoxChecked)
            )
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
